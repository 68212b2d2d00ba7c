/*
 * SWT tree of AsyncTreeNodes whose children are loaded on demand. The content provider asks a node
 * for its children future. An unfinished future shows a LOADING entry and registers one completion
 * callback. That callback moves back to the UI thread through asyncExec and refreshes the node.
 * The pending set keeps repeated viewer queries from adding more callbacks. readyFuture reports
 * when the root's children are shown, and setRoot replaces it for each new root.
 */
package t3.utils.gui;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

/**
 * A tree of AsyncTreeNodes whose children are fetched when first shown. Until they arrive a node
 * shows a "Loading..." entry.
 */
public class LazyTreeWidget extends Composite {

    /**
     * A plain string rather than a node, so it gets no image, has no children and is filtered out
     * of selections.
     */
    private static final String LOADING = "Loading...";

    private final TreeViewer treeViewer;
    /**
     * Nodes with a registered completion callback; used only on the UI thread, from the content
     * provider and from loaded.
     */
    private final Set<Object> pending = new HashSet<>();
    /**
     * Replaced on each setRoot, so a caller must get it after setRoot to watch the new root.
     */
    private CompletableFuture<Object> readyFuture = new CompletableFuture<>();

    public LazyTreeWidget(Composite parent, int style) {
        super(parent, style);
        setLayout(new FillLayout());
        treeViewer = new TreeViewer(this, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
        treeViewer.setContentProvider(new ContentProvider());
        treeViewer.setLabelProvider(new LabelProvider() {
            @Override
            public Image getImage(Object element) {
                return element instanceof AsyncTreeNode ? ((AsyncTreeNode) element).getImage() : null;
            }
        });
    }

    /**
     * Shows the children of root as the top level. The ready future completes once they are shown.
     */
    public void setRoot(AsyncTreeNode root) {
        // A new future is created before setInput, because setInput already queries the root's
        // children and may register the callback that completes it.
        readyFuture = new CompletableFuture<>();
        pending.clear();
        treeViewer.setInput(root);
        CompletableFuture<List> children = root.getChildrenFuture();
        // If the root's children are absent or already done, nothing will call loaded for it, so
        // the future is completed here.
        if (children == null || children.isDone()) {
            readyFuture.complete(root);
        }
    }

    public CompletableFuture<Object> getReadyFuture() {
        return readyFuture;
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    /**
     * Passes the selected nodes (never the loading entries) on every selection change.
     */
    public void onSelectionChanged(Consumer<List> listener) {
        // The selection list is filtered to AsyncTreeNodes, so it may be empty even though the
        // tree shows a highlighted loading entry.
        treeViewer.addSelectionChangedListener(e -> listener.accept(
                (List) ((IStructuredSelection) e.getSelection()).toList().stream()
                        .filter(AsyncTreeNode.class::isInstance).collect(Collectors.toList())));
    }

    private Object[] childrenOf(AsyncTreeNode node) {
        CompletableFuture<List> future = node.getChildrenFuture();
        // A node without a children future shows no children.
        if (future == null) {
            return new Object[0];
        }
        if (!future.isDone()) {
            // add returns false when a callback is already registered, so a node queried several
            // times while loading gets exactly one.
            if (pending.add(node)) {
                // whenComplete runs on whichever thread finishes the future, and it also runs when
                // the future fails; asyncExec moves the refresh onto the UI thread.
                future.whenComplete((r, ex) -> getDisplay().asyncExec(() -> loaded(node)));
            }
            return new Object[] { LOADING };
        }
        try {
            // A failed or cancelled future makes join throw a RuntimeException; it is logged and
            // the node shows no children.
            return future.join().toArray();
        } catch (RuntimeException e) {
            Logger.warn(e, "Cannot load the children of {}", node);
            return new Object[0];
        }
    }

    private void loaded(AsyncTreeNode node) {
        pending.remove(node);
        if (isDisposed()) {
            return;
        }
        // The root's children are the top-level elements, so the whole viewer is refreshed and
        // readyFuture completes; any other node refreshes only its own subtree.
        if (node == treeViewer.getInput()) {
            treeViewer.refresh();
            readyFuture.complete(node);
        } else {
            treeViewer.refresh(node);
        }
    }

    private class ContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            return input instanceof AsyncTreeNode ? childrenOf((AsyncTreeNode) input) : new Object[0];
        }

        @Override
        public Object[] getChildren(Object element) {
            return element instanceof AsyncTreeNode ? childrenOf((AsyncTreeNode) element) : new Object[0];
        }

        @Override
        public Object getParent(Object element) {
            return null;
        }

        @Override
        public boolean hasChildren(Object element) {
            // Asks the node rather than its future, so the expand arrow can show before anything
            // has loaded.
            return element instanceof AsyncTreeNode && ((AsyncTreeNode) element).hasChildren();
        }
    }
}
