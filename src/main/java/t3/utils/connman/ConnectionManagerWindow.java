/*
 * Shows a node source's definitions in a table, hiding any that its filter view rejects. The
 * window's buttons are routed by id to protected hooks that subclasses fill in. Connect asks the
 * node source to open the selected definition and closes the window with the connection as its
 * result, and Delete removes a definition from the store index after asking the user. Window
 * bounds are remembered per settings key.
 */
package t3.utils.connman;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The connection manager window: the stored definitions of a node source with New, Edit,
 * Duplicate, Delete and Connect. Connect closes the window with the opened connection as result.
 */
public abstract class ConnectionManagerWindow extends Dialog {

    /**
     * The ids start above CLIENT_ID so they cannot clash with the standard JFace button ids: NEW
     * is CLIENT_ID+1, and so on up to COPY_URI at CLIENT_ID+5.
     */
    public static final int NEW_ID = IDialogConstants.CLIENT_ID + 1;
    public static final int EDIT_ID = NEW_ID + 1;
    public static final int DUPLICATE_ID = NEW_ID + 2;
    public static final int DELETE_ID = NEW_ID + 3;
    public static final int COPY_URI_ID = NEW_ID + 4;

    // window bounds per settings key, kept for the session
    private static final DialogSettings BOUNDS = new DialogSettings("ConnectionManagers");

    /**
     * This is fixed at construction and decides whether the Copy URI button is created at all.
     */
    private final boolean showCopyUri;
    private String dialogTitle = "Connection Manager";
    private String settingsKey = null;
    /**
     * The input is kept so that a call to setInput before the window opens still reaches the
     * viewer when createDialogArea builds it.
     */
    private Object input = null;
    private TableViewer viewer = null;
    /**
     * Only connect sets the result, so it stays null when the window is closed or cancelled.
     */
    private Object result = null;

    protected ConnectionManagerWindow(Shell parentShell, boolean showCopyUri) {
        super(parentShell);
        this.showCopyUri = showCopyUri;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    protected abstract ConnectionNodeSource getNodeSource();

    public void setDialogTitle(String title) {
        this.dialogTitle = title;
        // An already open window updates its title right away; otherwise configureShell uses the
        // new title later.
        if (getShell() != null && !getShell().isDisposed()) {
            getShell().setText(title);
        }
    }

    public void setSettingsKey(String key) {
        this.settingsKey = key;
    }

    public void setInput(Object input) {
        this.input = input;
        // Without a live table the input is only stored, and createDialogArea applies it later.
        if (viewer != null && !viewer.getTable().isDisposed()) {
            viewer.setInput(input);
        }
    }

    /**
     * Shows the list and selects the given definition (if listed).
     */
    public void refresh(List definitions, ConnectionDefinition selected) {
        setInput(definitions);
        // With reveal set to true the table scrolls to the selected row; a definition that is not
        // in the list gets no selection.
        if (viewer != null && selected != null && !viewer.getTable().isDisposed()) {
            viewer.setSelection(new StructuredSelection(selected), true);
        }
    }

    /**
     * The connection opened from this window, or null.
     */
    public Object getResult() {
        return result;
    }

    public TableViewer getViewer() {
        return viewer;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(dialogTitle);
    }

    @Override
    protected Point getInitialSize() {
        // At least wide enough for the button row.
        Point size = super.getInitialSize();
        // For example, a computed size of 500×300 becomes 640×420, while larger sizes are kept.
        return new Point(Math.max(640, size.x), Math.max(420, size.y));
    }

    @Override
    protected IDialogSettings getDialogBoundsSettings() {
        // With no key, JFace neither saves nor restores the window bounds.
        if (settingsKey == null) {
            return null;
        }
        IDialogSettings section = BOUNDS.getSection(settingsKey);
        // The section is created the first time a key is used, and windows that share a key share
        // their bounds.
        return section != null ? section : BOUNDS.addNewSection(settingsKey);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite)super.createDialogArea(parent);
        viewer = new TableViewer(area, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        viewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        viewer.getTable().setHeaderVisible(true);
        addColumn("Name", 200, d -> d.getName());
        addColumn("Connection", 380, d -> String.valueOf(d));
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        viewer.addFilter(new ViewerFilter() {
            @Override
            public boolean select(org.eclipse.jface.viewers.Viewer v, Object parentElement, Object element) {
                // The filter view is fetched again for each element, so a change such as a licence
                // update takes effect at the next refresh; a null filter shows every row.
                ConnectionFilterView filter = getNodeSource().getFilterView();
                return filter == null || !filter.isHidden((ConnectionDefinition)element);
            }
        });
        // A double click acts like Connect on the first selected row.
        viewer.addDoubleClickListener(e -> buttonPressed(IDialogConstants.OK_ID));
        viewer.setInput(input);
        return area;
    }

    private void addColumn(String title, int width, java.util.function.Function<ConnectionDefinition, String> text) {
        TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
        column.getColumn().setText(title);
        column.getColumn().setWidth(width);
        column.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return text.apply((ConnectionDefinition)element);
            }
        });
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, NEW_ID, "&New", false);
        createButton(parent, EDIT_ID, "&Edit", false);
        createButton(parent, DUPLICATE_ID, "D&uplicate", false);
        createButton(parent, DELETE_ID, "&Delete", false);
        if (showCopyUri) {
            createButton(parent, COPY_URI_ID, "Copy &URI", false);
        }
        // Connect is the default button, so pressing Enter opens the selected definition.
        createButton(parent, IDialogConstants.OK_ID, "&Connect", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CLOSE_LABEL, false);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Only New, Copy URI and Close work without using the first row. Copy URI gets the whole
        // selection, while Edit, Duplicate, Delete and Connect act on the first selected row only
        // and do nothing when nothing is selected.
        List<ConnectionDefinition> selection = getSelection();
        ConnectionDefinition first = selection.isEmpty() ? null : selection.get(0);
        if (buttonId == NEW_ID) {
            newConnection();
        } else if (buttonId == COPY_URI_ID && !selection.isEmpty()) {
            copyUri(selection);
        } else if (buttonId == IDialogConstants.CANCEL_ID) {
            super.buttonPressed(buttonId);
        } else if (first != null) {
            if (buttonId == EDIT_ID) {
                editConnection(first);
            } else if (buttonId == DUPLICATE_ID) {
                duplicateConnection(first);
            } else if (buttonId == DELETE_ID) {
                deleteConnection(first);
            } else if (buttonId == IDialogConstants.OK_ID) {
                connect(first);
            }
        }
    }

    protected List<ConnectionDefinition> getSelection() {
        // The elements are cast to definitions, so the viewer's input must hold only
        // ConnectionDefinition objects.
        return ((IStructuredSelection)viewer.getSelection()).toList();
    }

    /**
     * Opens the definition; on success the window closes with the connection as result.
     */
    protected void connect(ConnectionDefinition connectionDefinition) {
        // If the connect returns null, the window stays open so the user can try again.
        Object connection = getNodeSource().connectAsObject(connectionDefinition.getId(), getShell());
        if (connection != null) {
            result = connection;
            // The return code is set before closing so that open() reports OK and the caller can
            // read getResult.
            setReturnCode(OK);
            close();
        }
    }

    /**
     * The default hooks do nothing, so these buttons have no effect unless a subclass overrides
     * them.
     */
    protected void newConnection() {
    }

    protected void editConnection(ConnectionDefinition definition) {
    }

    protected void duplicateConnection(ConnectionDefinition definition) {
    }

    protected void copyUri(List<ConnectionDefinition> definitions) {
    }

    protected void deleteConnection(ConnectionDefinition definition) {
        // If the user answers no, the store and the list stay as they are.
        if (!MessageDialog.openQuestion(getShell(), "Delete Connection",
                "Delete the connection '" + definition.getName() + "'?")) {
            return;
        }
        // The definition is removed by id, and the list is reloaded from the store with no row
        // selected; the viewer filter still hides whatever the licence does not open.
        getNodeSource().getStoreView().updateIndex(idx -> idx.remove(definition.getId()));
        refresh(getNodeSource().getStoreView().getDefinitions(), null);
    }
}
