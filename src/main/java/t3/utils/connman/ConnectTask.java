/*
 * Worker body that connectByUuid and connectAsync start on a NamedThread. It opens a connection
 * synchronously through connectDirect, then posts the outcome to the shell's display with
 * asyncExec: ConnectErrorNotifier on a ConnectionException, ConnectResultNotifier otherwise. No
 * credential prompting happens here, so the config must already be prepared.
 */
package t3.utils.connman;

import org.eclipse.swt.widgets.Shell;

class ConnectTask implements Runnable {
    final Shell shell;
    final ConnectionConfig connectionConfig;
    final ConnectionRefreshListener listener;
    final MongoConnection connection;
    final ConnectionManager owner;


    ConnectTask(final ConnectionManager connman, final Shell shell, final ConnectionConfig connectionConfig,
            final ConnectionRefreshListener listener, final MongoConnection connection) {
        this.owner = connman;
        this.shell = shell;
        this.connectionConfig = connectionConfig;
        this.listener = listener;
        this.connection = connection;
    }


    @Override
    public void run() {
        // With no shell or a disposed one nothing is posted back, so the listener is not called at
        // all.
        if (null == shell || shell.isDisposed()) {
            return;
        }

        MongoConnection connectionResult = null;
        try {
            connectionResult = owner.connectDirect(connectionConfig);
        } catch (ConnectionException ce) {
            shell.getDisplay().asyncExec(new ConnectErrorNotifier(this, ce));
            return;
        }

        shell.getDisplay().asyncExec(new ConnectResultNotifier(this, connectionResult));
    }
}
