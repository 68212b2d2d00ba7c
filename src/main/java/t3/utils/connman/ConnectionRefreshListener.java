package t3.utils.connman;

public interface ConnectionRefreshListener {

    /**
     * Called on the UI thread with the connection asked about and its replacement (the same
     * object when it was alive, null when reconnecting failed).
     */
    void connectionRefreshed(MongoConnection oldConnection, MongoConnection updatedConnection);
}
