package t3.utils.connman;

import java.util.UUID;
import java.util.concurrent.Future;

import org.eclipse.swt.widgets.Shell;

import t3.utils.connman.store.ConnectionStoreView;

/**
 * What a connection manager window reads and drives: the stored definitions, the filter on them,
 * and connecting and disconnecting.
 */
public interface ConnectionNodeSource {

    ConnectionFilterView getFilterView();

    ConnectionManagerWindow getParentHost();

    ConnectionStoreView getStoreView();

    /**
     * Connects the stored definition with this id; the open connection, or null.
     */
    Object connectAsObject(UUID id, Shell parentShell);

    void disconnectObject(Object tag);

    Future submitConnection(ConnectionDefinition definition, ConnectMode connectMode, ProgressTracker progressTracker);
}
