package t3.core;

import t3.utils.connman.MongoConnection;

/**
 * A collection on a connection that documents are read from or written to.
 */
public interface ConnectedCollection {

	MongoConnection getConnection();

	String getDatabase();

	String getCollectionName();
}
