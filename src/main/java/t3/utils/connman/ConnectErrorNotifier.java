/*
 * Runs on the SWT display thread after a background connect fails: it shows the error with details
 * over the task's shell, then notifies the listener with the task's original connection and a
 * MongoConnection rebuilt from the config.
 */
package t3.utils.connman;

import t3.utils.gui.dialogs.DialogUtils;

class ConnectErrorNotifier implements Runnable {
    final ConnectTask task;
    final ConnectionException error;

    ConnectErrorNotifier(final ConnectTask task, final ConnectionException error) {
        this.task = task;
        this.error = error;
    }


    @Override
    public void run() {
        DialogUtils.showErrorWithDetails(task.shell, "Connection Error",
                "Failed to connect to " + task.connectionConfig, error);
        task.listener.connectionRefreshed(task.connection, new MongoConnection(task.connectionConfig, null, null));
    }
}
