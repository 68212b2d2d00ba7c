/*
 * A folder of a database's views. Each real view asks the connection for its source collection at
 * the moment it is created, while the placeholder gets a null source.
 */
package t3.utils.connectiontree;

import t3.utils.connman.MongoConnection;

public class ViewFolder extends BucketFolder {

	public ViewFolder(Database database) {
		super(database);
	}

	@Override
	protected Object loadNames(MongoConnection connection, String db) {
		return connection.loadViewNames(db, null);
	}

	@Override
	protected void createChild(String name) {
		if (name == null) {
			addChild(new View(LOADING, this, null, true));
		} else {
			addChild(new View(name, this, getConnection().getViewSource(getDatabaseName(), name), false));
		}
	}

	@Override
	public String getName() {
		return "Views";
	}
}
