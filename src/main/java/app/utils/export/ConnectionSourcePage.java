/*
 * Base for wizard pages whose source is a SQL connection chosen in the connection manager window.
 * connect opens that window. When the user confirms a result, setSource stores it, shows its
 * display name, calls the subclass's onSourceChanged and updates page completion. Validation,
 * canFinish and saveInput all depend on whether a source has been set.
 */
package app.utils.export;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import com.google.common.base.Strings;

import app.veltavio.SqlConnection;
import t3.utils.connman.SqlConnectionStore;
import t3.utils.gui.pages.WizardPage;
import t3.utils.properties.PropertyStore;
import t3.veltavio.connman.SqlConnectionManagerWindow;

/**
 * A wizard page whose source comes from a SQL connection: its connect link opens the SQL
 * Connection Manager, and the connection chosen there is handed to onSourceChanged.
 */
public abstract class ConnectionSourcePage extends WizardPage {

    protected String importModeLabel = "Mode:";
    protected String sourceLabel = "Choose Source:";
    protected String connectLabel = "Connect";

    private final SqlConnectionStore connectionStore;
    /**
     * Null until a connection is chosen. It is typed Object, but setSource casts it to
     * SqlConnection to show the label.
     */
    private Object source;
    private Label connectionLabel;

    protected ConnectionSourcePage(SqlConnectionStore connectionStore, String title, PropertyStore host) {
        super(title, host);
        this.connectionStore = connectionStore;
    }

    @Override
    protected void createContent(Composite parent) {
        createSourceRow(parent);
        createFooter(parent);
    }

    /**
     * The source label and the connect link, in three columns.
     */
    protected void createSourceRow(Composite parent) {
        new Label(parent, SWT.NONE).setText(sourceLabel);
        Link link = new Link(parent, SWT.NONE);
        link.setText("<a>" + connectLabel + "</a>");
        link.addListener(SWT.Selection, event -> connect());
        // The empty third-column label grabs the spare width, so the link stays next to the source
        // label.
        new Label(parent, SWT.NONE).setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    }

    /**
     * The connection in use, in two columns.
     */
    protected void createFooter(Composite parent) {
        new Label(parent, SWT.NONE).setText("Connection:");
        connectionLabel = new Label(parent, SWT.NONE);
        connectionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        connectionLabel.setText("(not connected)");
    }

    /**
     * Opens the SQL Connection Manager; the connection made there becomes the source.
     */
    public void connect() {
        SqlConnectionManagerWindow window = new SqlConnectionManagerWindow(getShell(), connectionStore);
        // Cancelling, or confirming with no result, leaves the current source as it was.
        if (window.open() == Window.OK && window.getResult() != null) {
            setSource(window.getResult());
        }
    }

    protected void setSource(Object newSource) {
        source = newSource;
        // If the label has not been created yet or is disposed, the label is skipped, but the
        // source is still stored and the callback still runs.
        if (connectionLabel != null && !connectionLabel.isDisposed()) {
            connectionLabel.setText(((SqlConnection) newSource).getConnectionProfile().getDisplayName(true));
            // Lays out the parent again so the new, possibly longer text is not clipped.
            connectionLabel.getParent().layout();
        }
        onSourceChanged(newSource);
        // Completion is checked after onSourceChanged, so an override of getValidationMessage sees
        // the subclass's updated state.
        setPageComplete(canFinish());
    }

    public Object getSource() {
        return source;
    }

    /**
     * Clears the page's messages before a new source is shown.
     */
    protected void reset() {
        setErrorMessage(null);
    }

    protected abstract void onSourceChanged(Object source);

    public String getValidationMessage() {
        // In this class only the presence of a source is checked.
        return source == null ? "Please connect to a SQL server" : "";
    }

    @Override
    public String getValidationError() {
        return getValidationMessage();
    }

    public boolean canFinish() {
        // An empty or null message means finishing is allowed.
        return Strings.isNullOrEmpty(getValidationMessage());
    }

    public boolean saveInput() {
        // Saving does nothing beyond the same check.
        return canFinish();
    }

    public DataSource getDataSource() {
        // Returns null in this class.
        return null;
    }
}
