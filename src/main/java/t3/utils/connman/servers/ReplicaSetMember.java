/*
 * A server connection that also carries a replica set name. The name comes before the address in
 * the display name, for example "rs0: host:27017"; with a null name the display name is the plain
 * address.
 */
package t3.utils.connman.servers;

import com.mongodb.ServerAddress;

import t3.utils.connman.MongoConnection;

/**
 * A member of a replica set reached through a MULTI connection.
 */
public class ReplicaSetMember extends ServerConnection {

    private final String setName;

    public ReplicaSetMember(MongoConnection connection, ServerAddress address, String setName) {
        super(connection, address);
        this.setName = setName;
    }

    public String getSetName() {
        return setName;
    }

    @Override
    public String getDisplayName() {
        return setName == null ? super.getDisplayName() : setName + ": " + super.getDisplayName();
    }
}
