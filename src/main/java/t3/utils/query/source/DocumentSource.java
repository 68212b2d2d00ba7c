package t3.utils.query.source;

import com.mongodb.BasicDBObject;

/**
 * Where a page of documents comes from: a collection, and the filter, projection and sort that
 * select and order its documents (null when not set).
 */
public interface DocumentSource {

	String getDatabaseName();

	String getCollectionName();

	BasicDBObject getFilter();

	BasicDBObject getProjection();

	BasicDBObject getSort();

	/** Whether the documents may not be changed through this source. */
	boolean isReadOnly();

	/** Whether the source can be read (again). */
	boolean isAvailable();

	/** Drops any open cursor, so the next read starts from the first document. */
	void reset();
}
