/*
 * A folder of a database's regular collections, whose names come from the connection's collection
 * list. A null name builds the placeholder Collection, which gets no index placeholder of its own.
 */
package t3.utils.connectiontree;

import t3.utils.connman.MongoConnection;

public class CollectionFolder extends BucketFolder {

	public CollectionFolder(Database database) {
		super(database);
	}

	@Override
	protected Object loadNames(MongoConnection connection, String db) {
		return connection.loadCollectionNames(db, false, null);
	}

	@Override
	protected void createChild(String name) {
		addChild(name == null ? new Collection(LOADING, this, true) : new Collection(name, this));
	}

	@Override
	public String getName() {
		return "Collections";
	}
}
