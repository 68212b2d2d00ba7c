/*
 * Composite that places a search field above a tree built by a subclass. setItems turns raw items
 * into TreeElement roots through buildRoots and sets them as the viewer input. ContentProvider
 * walks those elements. Each text change refreshes the viewer, which runs TextFilter again on
 * every element. When text is present, the whole tree is expanded so that matches deep in it
 * become visible.
 */
package t3.utils.gui;

import java.util.List;
import java.util.Locale;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * A search field above a tree of TreeElements. Typing keeps the elements whose label, or the label
 * of an element above or below them, contains the text (ignoring case).
 */
public abstract class FilterableTree extends Composite {

    /**
     * Assigned by the subclass in createTree, which runs inside this constructor, before the
     * subclass's own field initializers have run.
     */
    protected Tree tree;
    protected TreeViewer treeViewer;
    private final SearchField searchField;

    protected FilterableTree(Composite parent, int style, String hint) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.fillDefaults().create());
        searchField = new SearchField(this, hint);
        searchField.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        // the tree gets a composite of its own, as subclasses may set a layout on it
        Composite treeArea = new Composite(this, SWT.NONE);
        treeArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        // createTree must assign treeViewer; the next line uses it straight away.
        createTree(treeArea, style);
        treeViewer.setContentProvider(new ContentProvider());
        treeViewer.addFilter(new TextFilter());
        searchField.onTextChanged(() -> {
            treeViewer.refresh();
            if (searchField.getSearchText().isPresent()) {
                treeViewer.expandAll();
            }
        });
    }

    /**
     * Creates tree and treeViewer in the given parent.
     */
    protected abstract void createTree(Composite parent, int style);

    protected abstract TreeElement[] buildRoots(List items);

    public void setItems(List items) {
        // The content provider casts the input to Object[], so buildRoots must return an array and
        // not null.
        treeViewer.setInput(buildRoots(items));
    }

    private static boolean labelMatches(TreeElement element, String text) {
        String label = element.getLabel();
        // The caller passes the text already lower-cased, so only the label is lower-cased here; a
        // null label never matches.
        return label != null && label.toLowerCase(Locale.ROOT).contains(text);
    }

    private static boolean matchesBelow(TreeElement element, String text) {
        // Depth-first search of the whole subtree, repeated for each element the filter checks.
        return labelMatches(element, text) || element.getChildren().stream().anyMatch(c -> matchesBelow(c, text));
    }

    private static boolean matches(TreeElement element, String text) {
        // An ancestor's match keeps its whole subtree visible. Example: with text "ord", a child
        // "id" under "Orders" stays because its parent matches, and "Orders" stays through its own
        // label.
        for (TreeElement e = element.getParent(); e != null; e = e.getParent()) {
            if (labelMatches(e, text)) {
                return true;
            }
        }
        return matchesBelow(element, text);
    }

    private class TextFilter extends ViewerFilter {
        @Override
        public boolean select(Viewer viewer, Object parent, Object element) {
            // Input is trimmed, so text made only of spaces becomes the empty string, which every
            // non-null label contains.
            return searchField.getSearchText()
                    .map(text -> matches((TreeElement) element, text.trim().toLowerCase(Locale.ROOT)))
                    .orElse(true);
        }
    }

    private static class ContentProvider implements ITreeContentProvider {
        @Override
        public Object[] getElements(Object input) {
            // The input is the TreeElement array that setItems gets from buildRoots.
            return (Object[]) input;
        }

        @Override
        public Object[] getChildren(Object element) {
            return ((TreeElement) element).getChildren().toArray();
        }

        @Override
        public Object getParent(Object element) {
            return ((TreeElement) element).getParent();
        }

        @Override
        public boolean hasChildren(Object element) {
            return !((TreeElement) element).getChildren().isEmpty();
        }
    }
}
