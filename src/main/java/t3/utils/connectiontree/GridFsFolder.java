/*
 * A folder of a database's GridFS buckets. The placeholder is a plain NamedTreeItem added here,
 * while a real name only constructs a GridFsBucket and does not call addChild here.
 */
package t3.utils.connectiontree;

import t3.utils.connman.MongoConnection;

public class GridFsFolder extends BucketFolder {

	public GridFsFolder(Database database) {
		super(database);
	}

	@Override
	protected Object loadNames(MongoConnection connection, String db) {
		return connection.loadBucketNames(db, null);
	}

	@Override
	protected void createChild(String name) {
		if (name == null) {
			addChild(new NamedTreeItem(LOADING, this, true));
		} else {
			new GridFsBucket(name, this);
		}
	}

	@Override
	public String getName() {
		return "GridFS";
	}
}
