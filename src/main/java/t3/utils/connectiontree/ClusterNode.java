/*
 * Groups the servers of a multi-server connection under one tree node. Each getMembers call builds
 * fresh ClusterMember nodes from the connection's servers.
 */
package t3.utils.connectiontree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.mongodb.ReplicaSetStatus;
import com.mongodb.ServerAddress;

import t3.utils.connman.MongoConnection;
import t3.utils.connman.servers.ServerConnection;

/**
 * The replica set of a connection; its children are the members the client sees now.
 */
public class ClusterNode extends TreeNode {

	private final ConnectionNode connectionNode;

	public ClusterNode(ConnectionNode connectionNode) {
		this.connectionNode = connectionNode;
	}

	public Collection getMembers() {
		List members = new ArrayList();
		MongoConnection connection = getConnection();
		// A disconnected connection gives an empty list without asking the client anything.
		if (!connection.isConnected()) {
			return members;
		}
		ReplicaSetStatus status = connection.getClient().getReplicaSetStatus();
		// Without a replica-set status the primary stays null, and no address equals null, so
		// every member is marked secondary.
		ServerAddress primary = status == null ? null : status.getMaster();
		for (ServerConnection server : connection.getServerConnections()) {
			members.add(new ClusterMember(this, server, server.getAddress().equals(primary)));
		}
		return members;
	}

	@Override
	public TreeNode getParentNode() {
		return connectionNode;
	}

	@Override
	public String getName() {
		String setName = getConnection().getConnectionInfo().getReplicaSetName();
		// An empty set name falls back to the generic label "Replica Set".
		return setName.isEmpty() ? "Replica Set" : setName;
	}
}
