package t3.utils.query.model;

import t3.utils.connman.MongoConnection;

/**
 * The query a documents tab shows: the user changes its filter, sort and page and runs it again.
 */
public class LiveQuery extends CollectionQuery {

	public LiveQuery(MongoConnection connection, String database, String collection) {
		super(connection, database, collection);
	}

	public void setSkipAndLimit(int skip, int limit) {
		skip(skip);
		limit(limit);
	}

	public String getNamespace() {
		return database + "." + collection;
	}
}
