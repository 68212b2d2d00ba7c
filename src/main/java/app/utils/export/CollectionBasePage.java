/*
 * Lets the user pick a connection, a database name, a collection name and an insertion mode. The
 * combo lists the default connection first, when one is set, then every stored configuration in
 * the manager's order. saveInputs reads the controls, trims the names and opens the chosen stored
 * connection. getValidationError then reports, in order, a failed connect, a missing connection
 * and invalid names. The getters return the values from the last saveInputs.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;

import app.utils.ErrorUtils;
import app.utils.NameValidator;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionConfig;
import t3.utils.connman.ConnectionManager;
import t3.utils.export.formatoptions.CollectionOptions;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.properties.PropertyStore;

/**
 * Chooses a collection on the open connection or on a stored one (connected when the page is
 * left), with the insertion mode for documents whose _id exists there.
 */
public class CollectionBasePage extends BaseWizardPage {
    protected final ConnectionManager connectionManager;
    protected final boolean importSide;
    /**
     * Protected so subclasses can change the labels; they must do so before createContent runs.
     */
    protected String importModeLabel = "Insertion mode:";
    /** The heading over the source choice, the text of the connect action, and whether a source may be left out. */
    protected String sourceLabel = "Choose Collection:";
    protected String connectLabel = "Connect";
    protected boolean sourceOptional = true;
    private MongoConnection defaultConnection;
    /**
     * Holds the stored configurations in combo order after the default entry, so the combo index
     * minus one (when a default exists) indexes this list.
     */
    private final List<ConnectionConfig> stored = new ArrayList<>();
    private Combo connectionCombo;
    private Text databaseText;
    private Text collectionText;
    private Combo modeCombo;
    private MongoConnection selectedConnection;
    private String database = "";
    private String collection = "";
    /**
     * The initial mode also sets the combo's first selection through its ordinal.
     */
    private InsertionMode mode = InsertionMode.OVERWRITE_EXISTING;
    private String connectError = "";

    public CollectionBasePage(String title, ConnectionManager connectionManager, boolean importSide, PropertyStore settings) {
        super(title, settings);
        this.connectionManager = connectionManager;
        this.importSide = importSide;
    }

    /** The connection offered first: the one the wizard works on. */
    public void setDefaultConnection(MongoConnection connection) {
        this.defaultConnection = connection;
    }

    @Override
    protected void createContent(Composite parent) {
        Composite grid = new Composite(parent, SWT.NONE);
        grid.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        grid.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // On the import side the heading and an empty label fill both grid columns, so the label
        // and control pairs below stay aligned.
        if (importSide) new Label(grid, SWT.NONE).setText(sourceLabel);
        if (importSide) new Label(grid, SWT.NONE);
        new Label(grid, SWT.NONE).setText("Connection:");
        connectionCombo = new Combo(grid, SWT.READ_ONLY);
        if (defaultConnection != null) connectionCombo.add(defaultConnection.getDisplayName() + " (open)");
        if (connectionManager != null) {
            for (Object config : connectionManager.getConnections()) {
                stored.add((ConnectionConfig) config);
                connectionCombo.add(((ConnectionConfig) config).getName());
            }
        }
        // With no default and no stored connections the combo is empty and nothing gets selected.
        // saveInputs then reads index -1, picks the null default, and validation asks for a
        // connection.
        connectionCombo.select(0);
        new Label(grid, SWT.NONE).setText("Database:");
        databaseText = new Text(grid, SWT.BORDER);
        new Label(grid, SWT.NONE).setText("Collection:");
        collectionText = new Text(grid, SWT.BORDER);
        new Label(grid, SWT.NONE).setText(importModeLabel);
        modeCombo = new Combo(grid, SWT.READ_ONLY);
        // Items follow InsertionMode declaration order, so a mode's ordinal is its combo index,
        // and saveInputs maps the index back through values().
        for (InsertionMode m : InsertionMode.values()) modeCombo.add(m.toLongDescription());
        modeCombo.select(mode.ordinal());
        for (Text t : new Text[] { databaseText, collectionText }) {
            t.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        }
    }

    @Override
    public boolean saveInputs() {
        database = databaseText.getText().trim();
        collection = collectionText.getText().trim();
        // Math.max turns an index of -1 (no selection) into the first mode.
        mode = InsertionMode.values()[Math.max(0, modeCombo.getSelectionIndex())];
        // Example: with a default connection, combo index 2 gives 1, which is stored.get(1), and
        // index 0 gives -1, which is the default. Without a default, index 0 is stored.get(0).
        int index = connectionCombo.getSelectionIndex() - (defaultConnection != null ? 1 : 0);
        // Cleared on each save so an earlier failure does not outlive a later successful connect.
        connectError = "";
        try {
            // A stored entry is opened again on every save. connectionManager is non-null here,
            // because stored is filled only when it is set.
            selectedConnection = index < 0 ? defaultConnection : connectionManager.openConnection(stored.get(index));
        } catch (Exception e) {
            // The failure message is kept for getValidationError instead of being thrown, so the
            // page can show it.
            selectedConnection = null;
            connectError = ErrorUtils.getMessage("Cannot connect: ", e);
        }
        // Always true; problems reach the user only through getValidationError.
        return true;
    }

    @Override
    public String getValidationError() {
        if (!connectError.isEmpty()) return connectError;
        if (selectedConnection == null) return "Please choose a connection";
        if (!NameValidator.isValidDatabaseName(database)) return "Please enter a valid database name";
        if (!NameValidator.isValidCollectionName(collection)) return "Please enter a valid collection name";
        return "";
    }

    public CollectionSource getSelectedCollection() {
        // Built from the saved values. Before the first saveInputs the connection is null and both
        // names are empty.
        return CollectionSource.of(selectedConnection, database, collection);
    }

    public String getTargetCollectionSelection() {
        // Example: database "shop" and collection "orders" give "shop.orders".
        return Strings.nullToEmpty(database) + "." + collection;
    }

    public CollectionOptions getOptions() {
        return new CollectionOptions(mode);
    }
}
