/*
 * refreshConnection posts this to the display thread with the old connection and either that same
 * connection, when it is still alive, or the reconnect result, which is null when reconnecting
 * failed; run only forwards both to the listener.
 */
package t3.utils.connman;

class RefreshCallbackTask implements Runnable {

    final ConnectionRefreshListener listener;
    final MongoConnection oldConnection;
    final MongoConnection refreshedConnection;
    final ConnectionManager owner;

    RefreshCallbackTask(final ConnectionManager connman, final ConnectionRefreshListener listener, final MongoConnection oldConnection, final MongoConnection refreshedConnection) {
        this.owner = connman;
        this.listener = listener;
        this.oldConnection = oldConnection;
        this.refreshedConnection = refreshedConnection;
    }


    @Override
    public void run() {
        listener.connectionRefreshed(oldConnection, refreshedConnection);
    }

}
