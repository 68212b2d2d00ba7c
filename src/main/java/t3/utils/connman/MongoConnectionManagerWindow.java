/*
 * A connection manager dialog for MongoDB that passes the node source and the new, edit and
 * duplicate actions to ConnectionManager. It also copies the selected definitions as connection
 * strings to the clipboard.
 */
package t3.utils.connman;

import java.util.List;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;

/**
 * The MongoDB connection manager window.
 */
public class MongoConnectionManagerWindow extends ConnectionManagerWindow {

    private final ConnectionManager manager;

    public MongoConnectionManagerWindow(Shell parentShell, ConnectionManager manager) {
        super(parentShell, true);
        this.manager = manager;
        setDialogTitle("Connection Manager");
        setSettingsKey("ConnectionManagerWindow_");
        // The dialog shows the manager's own connection list.
        setInput(manager.getConnections());
    }

    @Override
    protected ConnectionNodeSource getNodeSource() {
        return manager;
    }

    @Override
    protected void newConnection() {
        manager.openNewConnectionDialog();
    }

    @Override
    protected void editConnection(ConnectionDefinition definition) {
        manager.editConnection(definition.getId());
    }

    @Override
    protected void duplicateConnection(ConnectionDefinition definition) {
        manager.duplicateConnection(definition.getId());
    }

    /**
     * Puts the connection string (several: one a line) on the clipboard, with a password placeholder.
     */
    @Override
    protected void copyUri(List<ConnectionDefinition> definitions) {
        // A single definition is cast to ConnectionConfig and formatted as one URI. Several are
        // formatted one per line. Both forms show a password placeholder instead of the password.
        String text = definitions.size() == 1
                ? manager.formatConnectionUri((ConnectionConfig)definitions.get(0), true, false, null)
                : manager.formatConnectionList(definitions, true, false);
        Clipboard clipboard = new Clipboard(getShell().getDisplay());
        try {
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        } finally {
            // The clipboard is disposed in finally, even when setContents throws.
            clipboard.dispose();
        }
    }
}
