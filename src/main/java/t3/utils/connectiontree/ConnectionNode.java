package t3.utils.connectiontree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionTopology;

/**
 * The top node of one open connection: its databases, and for a replica set its members.
 */
public class ConnectionNode extends TreeNode {

	private final MongoConnection connection;
	private final List databases = new ArrayList();
	private final ClusterNode clusterNode;

	public ConnectionNode(MongoConnection connection) {
		this.connection = connection;
		this.clusterNode = connection.getConnectionInfo().getTopology() == ConnectionTopology.MULTI ? new ClusterNode(this) : null;
		for (String name : connection.getDatabaseNames()) {
			new Database(name, this);
		}
	}

	public List getDatabases() {
		return databases;
	}

	/** Keeps the databases the connection still names, in its order, and adds the new ones. */
	public void reloadDatabases() {
		List old = new ArrayList(databases);
		databases.clear();
		for (String name : connection.getDatabaseNames()) {
			Object kept = old.stream().filter(d -> ((Database) d).getName().equals(name)).findFirst().orElse(null);
			if (kept == null) {
				new Database(name, this);
			} else {
				databases.add(kept);
			}
		}
	}

	public void addDatabase(Database database) {
		databases.add(database);
	}

	public ClusterNode getClusterNode() {
		return clusterNode;
	}

	@Override
	public MongoConnection getConnection() {
		return connection;
	}

	@Override
	public TreeNode getParentNode() {
		return null;
	}

	@Override
	public String getName() {
		return connection.getLabel();
	}
}
