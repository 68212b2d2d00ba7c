/*
 * Used by connectAsync when credential prompting is cancelled: posted to the display thread, it
 * reports the placeholder connection with a MongoConnection rebuilt from the chosen config, so the
 * listener still gets a callback.
 */
package t3.utils.connman;

class RefreshFallbackTask implements Runnable {
    final ConnectionRefreshListener listener;
    final MongoConnection originalConnection;
    final ConnectionConfig connectionConfig;
    final ConnectionManager owner;


    /**
     * connectionConfig is the stored config when one with the same id exists, otherwise the passed
     * one; originalConnection is always built from the passed config.
     */
    RefreshFallbackTask(final ConnectionManager connman, final ConnectionRefreshListener listener,
            final MongoConnection originalConnection, final ConnectionConfig connectionConfig) {
        this.owner = connman;
        this.listener = listener;
        this.originalConnection = originalConnection;
        this.connectionConfig = connectionConfig;
    }


    @Override
    public void run() {
        // The listener always receives a fresh, unconnected MongoConnection built from the config,
        // never null.
        listener.connectionRefreshed(originalConnection, new MongoConnection(connectionConfig, null, null));
    }
}
