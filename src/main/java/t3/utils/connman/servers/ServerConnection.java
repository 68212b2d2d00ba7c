package t3.utils.connman.servers;

import com.mongodb.ServerAddress;

import t3.utils.connman.Connection2;

/**
 * One server of an open connection, e.g. for its status or build info.
 */
public class ServerConnection {

    private final Connection2 connection;
    private final ServerAddress address;

    public ServerConnection(Connection2 connection, ServerAddress address) {
        this.connection = connection;
        this.address = address;
    }

    public Connection2 getConnection() {
        return connection;
    }

    public ServerAddress getAddress() {
        return address;
    }

    public String getDisplayName() {
        return address.toString();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }
}
