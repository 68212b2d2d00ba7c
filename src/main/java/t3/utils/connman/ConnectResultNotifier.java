/*
 * ConnectTask posts this to the display thread after a successful connect, and it hands the task's
 * original connection and the new connection to the listener.
 */
package t3.utils.connman;

class ConnectResultNotifier implements Runnable {

    final ConnectTask task;
    final MongoConnection connection;

    ConnectResultNotifier(final ConnectTask task, final MongoConnection connection) {
        this.task = task;
        this.connection = connection;
    }

    @Override
    public void run() {
        task.listener.connectionRefreshed(task.connection, connection);
    }
}
