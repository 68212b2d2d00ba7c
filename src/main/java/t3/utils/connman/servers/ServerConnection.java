/*
 * Pairs an open MongoConnection with one ServerAddress, both fixed at construction. getDisplayName
 * gives the address text and toString returns getDisplayName, so a subclass that overrides the
 * display name changes both.
 */
package t3.utils.connman.servers;

import com.mongodb.ServerAddress;

import t3.utils.connman.MongoConnection;

/**
 * One server of an open connection, e.g. for its status or build info.
 */
public class ServerConnection {

    private final MongoConnection connection;
    private final ServerAddress address;

    public ServerConnection(MongoConnection connection, ServerAddress address) {
        this.connection = connection;
        this.address = address;
    }

    public MongoConnection getConnection() {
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
