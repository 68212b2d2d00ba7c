/*
 * A folder of a database's system collections. Every child, the placeholder included, is a
 * SystemCollection, but only the real ones get an index placeholder.
 */
package t3.utils.connectiontree;

import t3.utils.connman.MongoConnection;

public class SystemCollectionFolder extends BucketFolder {

	public SystemCollectionFolder(Database database) {
		super(database);
	}

	@Override
	protected Object loadNames(MongoConnection connection, String db) {
		return connection.loadSystemCollectionNames(db, null);
	}

	@Override
	protected void createChild(String name) {
		addChild(name == null ? new SystemCollection(LOADING, this, true) : new SystemCollection(name, this, false));
	}

	@Override
	public String getName() {
		return "System";
	}
}
