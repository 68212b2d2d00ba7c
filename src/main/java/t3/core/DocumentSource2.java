package t3.core;

import t3.utils.connman.Connection2;

/**
 * A collection on a connection that documents are read from or written to.
 */
public interface DocumentSource2 {

	Connection2 getConnection();

	String getDatabase();

	String getCollectionName();
}
