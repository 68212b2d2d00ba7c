package t3.utils.connectiontree;

import t3.utils.connman.Connection2;

public class CollectionFolder extends BucketFolder {

	public CollectionFolder(Database database) {
		super(database);
	}

	@Override
	protected Object loadNames(Connection2 connection, String db) {
		return connection.loadCollectionNames(db, false, null);
	}

	@Override
	protected void createChild(String name) {
		addBucket(name == null ? new Collection2(LOADING, this, true) : new Collection2(name, this));
	}

	@Override
	public String getName() {
		return "Collections";
	}
}
