package t3.utils.query.model;

import java.util.ArrayList;
import java.util.List;

import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import t3.utils.connman.MongoConnection;
import t3.utils.query.source.DocumentSource;

/**
 * A find on one collection: filter, projection, sort, skip and limit, read through a cursor that
 * opens on the first read. Filter, projection and sort are given as shell JSON.
 */
public class CollectionQuery implements DocumentSource {

	protected MongoConnection connection;
	protected String database;
	protected final String collection;
	protected BasicDBObject filter, projection, sort;
	protected String description = "";
	protected int skip = 0, limit = 0, batchSize = 0;
	private boolean autoClose = false;
	private DBCursor cursor;

	protected CollectionQuery(MongoConnection connection, String database, String collection) {
		this.connection = connection;
		this.database = database;
		this.collection = collection;
	}

	public static CollectionQuery of(MongoConnection connection, String database, String collection) {
		return new CollectionQuery(connection, database, collection);
	}

	/** @throws IllegalArgumentException when the text is not a JSON document */
	public static BasicDBObject parse(String what, String json) {
		if (json == null || json.trim().isEmpty()) {
			return null;
		}
		try {
			return BasicDBObject.parse(json);
		} catch (RuntimeException e) {
			throw new IllegalArgumentException("Invalid " + what + ": " + e.getMessage(), e);
		}
	}

	public CollectionQuery query(String filterJson, String description) {
		filter = parse("filter", filterJson);
		this.description = description == null ? "" : description;
		return this;
	}

	public CollectionQuery project(String projectionJson) {
		projection = parse("projection", projectionJson);
		return this;
	}

	public CollectionQuery sort(String sortJson) {
		sort = parse("sort", sortJson);
		return this;
	}

	public CollectionQuery skip(int skip) {
		this.skip = Math.max(0, skip);
		return this;
	}

	public CollectionQuery limit(int limit) {
		this.limit = Math.max(0, limit);
		return this;
	}

	public void bind(MongoConnection connection) {
		this.connection = connection;
	}

	/** A query without a database reads the connection's default database. */
	public void applyDefaults(MongoConnection connection) {
		if (database == null) {
			database = connection.getConfig().getDatabase();
		}
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	/** The cursor is closed as soon as it has been read to its end. */
	public void enableAutoClose() {
		autoClose = true;
	}

	public DBCollection getCollection() {
		return connection.getClient().getDB(database).getCollection(collection);
	}

	private DBCursor cursor() {
		if (cursor == null) {
			cursor = getCollection().find(filter, projection).skip(skip).limit(limit).batchSize(batchSize);
			if (sort != null) {
				cursor.sort(sort);
			}
		}
		return cursor;
	}

	public boolean hasNext() {
		boolean more = cursor().hasNext();
		if (!more && autoClose) {
			release();
		}
		return more;
	}

	public DBObject next() {
		return cursor().next();
	}

	/** The documents of the page, read from a new cursor. */
	public List<DBObject> fetch() {
		reset();
		List<DBObject> page = new ArrayList<>();
		cursor().forEach(page::add);
		release();
		return page;
	}

	/** The number of documents of the page, after skip and limit. */
	public long getSize() {
		long size = Math.max(0, countAll() - skip);
		return limit > 0 ? Math.min(limit, size) : size;
	}

	/** The number of documents the filter selects, without skip and limit. */
	public long countAll() {
		return getCollection().count(filter);
	}

	public void release() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	public String getDescription() {
		return description;
	}

	public int getSkip() {
		return skip;
	}

	public int getLimit() {
		return limit;
	}

	public MongoConnection getConnection() {
		return connection;
	}

	@Override
	public String getDatabaseName() {
		return database;
	}

	@Override
	public String getCollectionName() {
		return collection;
	}

	@Override
	public BasicDBObject getFilter() {
		return filter;
	}

	@Override
	public BasicDBObject getProjection() {
		return projection;
	}

	@Override
	public BasicDBObject getSort() {
		return sort;
	}

	@Override
	public boolean isReadOnly() {
		return projection != null;
	}

	@Override
	public boolean isAvailable() {
		return connection != null && connection.isConnected();
	}

	@Override
	public void reset() {
		release();
	}
}
