/*
 * Composite that puts a title label above a one-column JFace tree of ExportNode objects. Its
 * content provider reads the nodes' own children and parent, and its column delegates to label and
 * color providers that can be replaced. When editable, names can be changed in place. In the
 * checkbox variant the marks come from each node's CheckState. A check click sets the node and its
 * direct children, asks a DatabaseNode parent to update its state, and refreshes the viewer, so
 * the nodes hold the check state and the tree only mirrors it.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.CheckState;
import t3.utils.gui.CellActivationStrategy;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * A titled tree of database and collection nodes. The checkable tree lets the user include nodes
 * (a database's check applies to its collections) and rename them in place; the plain one only
 * shows them.
 */
public class ExportTreeEditor extends Composite {

    /** Told after the user renamed a node. */
    public interface RenameListener {
        void nodeRenamed(ExportNode node);
    }

    final TreeViewer viewer;
    final List<RenameListener> listeners = new ArrayList<>();
    private final Label title;
    /**
     * Defaults that setLabelProvider and setColorProvider replace; the column reads these fields
     * on every call, so a replacement takes effect at the next refresh.
     */
    private ColumnLabelProvider labelProvider = new BaseLabelProvider();
    private IColorProvider colorProvider = new BaseColorProvider();

    private ExportTreeEditor(Composite parent, int style, List<? extends ExportNode> roots, boolean editable) {
        super(parent, SWT.NONE);
        setLayout(LayoutBuilder.fillDefaults().create());
        title = new Label(this, SWT.NONE);
        // The SWT.CHECK bit in style picks the checkbox viewer; createCheckable adds that bit,
        // while create passes the caller's style through unchanged.
        viewer = (style & SWT.CHECK) != 0 ? new CheckboxTreeViewer(this, style | SWT.BORDER | SWT.FULL_SELECTION)
                : new TreeViewer(this, style | SWT.BORDER | SWT.FULL_SELECTION);
        viewer.getTree().setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                // The input is the roots list given to setInput, so its elements are the top-level
                // nodes.
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object node) {
                return ((ExportNode) node).getChildren().toArray();
            }

            @Override
            public Object getParent(Object node) {
                return ((ExportNode) node).getParent();
            }

            @Override
            public boolean hasChildren(Object node) {
                return ((ExportNode) node).hasChildren();
            }
        });
        TreeViewerColumn column = new TreeViewerColumn(viewer, SWT.LEFT);
        column.getColumn().setWidth(400);
        // Each method forwards to whatever provider the fields hold at call time, not to the
        // objects present at construction.
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return labelProvider.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                return labelProvider.getImage(element);
            }

            @Override
            public String getToolTipText(Object element) {
                return labelProvider.getToolTipText(element);
            }

            @Override
            public Color getForeground(Object element) {
                return colorProvider.getForeground(element);
            }
        });
        // The tooltip texts from getToolTipText are shown only once tooltip support is enabled for
        // the viewer.
        ColumnViewerToolTipSupport.enableFor(viewer);
        if (editable) {
            // Cell activation follows CellActivationStrategy, and NameEditingSupport receives this
            // editor for the rename itself.
            TreeViewerEditor.create(viewer, new CellActivationStrategy(viewer), TreeViewerEditor.DEFAULT);
            column.setEditingSupport(new NameEditingSupport(this));
        }
        if (viewer instanceof CheckboxTreeViewer) {
            CheckboxTreeViewer checkable = (CheckboxTreeViewer) viewer;
            checkable.setCheckStateProvider(new ICheckStateProvider() {
                @Override
                public boolean isChecked(Object element) {
                    // Both TRUE and MIDDLE show a check mark; MIDDLE is also drawn grayed.
                    return ((ExportNode) element).getState() != CheckState.FALSE;
                }

                @Override
                public boolean isGrayed(Object element) {
                    return ((ExportNode) element).getState() == CheckState.MIDDLE;
                }
            });
            checkable.addCheckStateListener(this::onCheckStateChanged);
        }
        // The input is set last, after all providers are in place, so the first fill of the tree
        // already uses them.
        viewer.setInput(roots);
    }

    /** A tree whose nodes can be checked and renamed. */
    public static ExportTreeEditor createCheckable(Composite parent, int style, List<DatabaseNode> roots) {
        return new ExportTreeEditor(parent, style | SWT.CHECK, roots, true);
    }

    /** A read-only tree. */
    public static ExportTreeEditor create(Composite parent, int style, List<ExportNode> roots) {
        return new ExportTreeEditor(parent, style, roots, false);
    }

    private void onCheckStateChanged(CheckStateChangedEvent event) {
        ExportNode node = (ExportNode) event.getElement();
        // The new state comes only from the boolean checked flag, so a grayed node is set from
        // that flag alone.
        CheckState state = CheckState.fromBoolean(event.getChecked());
        node.setState(state);
        // Only direct children are set, so a database click reaches its collections. A node whose
        // parent is a DatabaseNode then has that parent recompute its state from the change.
        node.getChildren().forEach(child -> child.setState(state));
        if (node.getParent() instanceof DatabaseNode) {
            ((DatabaseNode) node.getParent()).updateState();
        }
        // A full refresh redraws the marks of the children and the parent changed above, not only
        // the node that was clicked.
        viewer.refresh();
    }

    public void setTitle(String text) {
        // A doubled ampersand is collapsed before display; for example, "A && B" shows as "A & B".
        title.setText(text.replace("&&", "&"));
    }

    public void setLabelProvider(ColumnLabelProvider provider) {
        labelProvider = provider;
    }

    public void setColorProvider(IColorProvider provider) {
        colorProvider = provider;
    }

    public void expandAll() {
        viewer.expandAll();
    }

    public void refresh() {
        viewer.refresh();
    }

    /** Fits the tree's column to the composite's width. */
    public void updateLayout() {
        // The width is the tree's client width but at least 200 pixels, and it replaces the fixed
        // 400 set at construction; layout(true, true) then lays out all descendants again.
        int width = Math.max(200, viewer.getTree().getClientArea().width);
        viewer.getTree().getColumn(0).setWidth(width);
        layout(true, true);
    }
}
