package app.utils;

import com.mongodb.BasicDBObject;

import java.time.Duration;
import java.util.Collection;

import t3.utils.connman.MongoConnection;
import t3.utils.docsview.DocumentFilter;
import t3.utils.document.Document;
import t3.utils.document.RootDocument;
import t3.utils.json.bson.ExtendedJsonConverter;
import t3.utils.query.source.DocumentSource;

/**
 * Contains information about the current status/settings of a document query.
 */
public class QueryContext {

	public static final int NOT_SET = -1;

	/**
	 * Documents are only ever appended; nothing in this class clears the list.
	 */
	protected RootDocument results = RootDocument.create("query result");
	protected MongoConnection connection = null;
	/**
	 * When null, the name getters return "", the document getters return null, and isReadOnly()
	 * and isAvailable() are false.
	 */
	protected DocumentSource source; // filter, projection, collection name, db name
	protected Duration duration = null;
	protected Object context = null;
	
	// Summaries of the filter/projection/sort:
	private String filterText = "";
	private String projectionText = "";
	private String sortText = "";
	/**
	 * 0 means no limit; no range check is applied on set.
	 */
	protected int limit = 0; // Was the query limited to N documents, or was it unlimited(0)?
	private int totalCount = 0;
	/**
	 * Reset to totalCount by setTotalCount(), then moved one step at a time by the increment and
	 * decrement methods, with no bounds.
	 */
	private int remaining = 0;
	private DocumentFilter filter = null;
	/**
	 * Once set by markFinished(), nothing in this class clears it.
	 */
	protected boolean finished = false; // Is result set exhausted and closed?

	/**
	 * Creates a context with no source, so all summaries are empty.
	 */
	public QueryContext() {
		this(null);
	}

	public QueryContext(DocumentSource source) {
		// Summary texts are fixed at construction, while the document getters ask the source on
		// every call.
		loadSummaries(source);
	}

	/**
     * Returns a string containing the query elapsed time.
	 */
	public String getDurationText() {
		return FormatUtils.formatDuration(duration);
	}

	public void setDuration(Duration duration) {
		this.duration = duration;
	}

	/**
	 * Gets the database name
	 * @return A database name, or en empty string if unknown.
	 */
	public String getDatabase() {
		return source != null ? source.getDatabaseName() : "";
	}
	
	/**
	 * Gets the collection name
	 * @return A collection name, or en empty string if unknown.
	 */
	public String getCollection() {
		return source != null ? source.getCollectionName() : "";
	}

	/**
	 * Get the filter document
	 * @return filter document
	 */
	public BasicDBObject getFilterDocument() {
		return source != null ? source.getFilter() : null;
	}

	/**
	 * Get the projection document
	 * @return projection document
	 */
	public BasicDBObject getProjectionDocument() {
		return source != null ? source.getProjection() : null;
	}
	
	/**
	 * Get the sort document
	 * @return sort document
	 */
	public BasicDBObject getSortDocument() {
		return source != null ? source.getSort() : null;
	}
	
	/**
	 * Get a string summary representing the filter document.
	 * 
	 * @return An abbreviated string summarizing the filter.
	 */
	public String getFilterText() {
		return filterText;
	}

	/**
	 * Get a string summary representing the projection document.
	 * 
	 * @return An abbreviated string summarizing the projection.
	 */
	public String getProjectionText() {
		return projectionText;
	}

	/**
	 * Get a string summary representing the sort document.
	 * 
	 * @return An abbreviated string summarizing the sort.
	 */
	public String getSortText() {
		return sortText;
	}

	/**
	 * Is the query results read-only
	 * @return True, if the result is read-only.
	 */
	public boolean isReadOnly() {
		return source != null && source.isReadOnly();
	}

	/**
	 * Adds a single document to the query result set.
	 * @param document The document
	 */
	public void addDocument(Document document) {
		results.add(document);
	}

	/**
	 * Adds a list of documents to the query result set
	 * @param documents A list of documents (must be subtypes of {@link Document}
	 */
	public void addDocuments(@SuppressWarnings("rawtypes") Collection documents) {
		results.addAll(documents);
	}
	
	/**
	 * Gets the results of a query.
	 * @return The results
	 */
	public RootDocument getResults() {
		return results;		
	}

	/**
	 * Gets the user name for this query context.
	 * @return The user name, or an empty string if unknown.
	 */
	public String getUserName() {
		String username = "";
		// Stays "" when there is no connection or the connection has no user.
		if (connection != null && connection.getUser() != null)
			username = connection.getUser().getName();
		return username;
	}

	/**
	 * Tracks an object that is associated with this query context.
	 * 
	 * @return The context, or null if none is set
	 */
	public Object getContext() {
		return context;
	}

	/**
	 * Sets the context object
	 * @param context The context object
	 */
	public void setContext(Object context) {
		this.context = context;
	}

	/**
	 * Gets the maximum number of documents to return from the query (0=unlimited)
	 * @return The query limit
	 */
	public int getLimit() {
		return limit;
	}

	/**
	 * Sets the limit (0=unlimited)
	 * @param n Value between 0 and n.
	 */
	public void setLimit(int n) {
		limit = n;
	}

	/**
	 * Gets the document source (filter, collection name, projection, etc.)
	 * @return The document source
	 */
	public DocumentSource getSource() {
		return source;
	}
	
	/**
	 * Gets the Mongo connection associated with this query context.
	 * @return The Mongo connection
	 */
	public MongoConnection getConnection() {
		return connection;
	}

	public void setConnection(MongoConnection connection) {
		this.connection = connection;
	}

	/**
	 * The total number of records in the query result set
	 * @return Number of records
	 */
	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Sets the total number of records in the query result set
	 * @param n Value between 0 and n.
	 */
	public void setTotalCount(int n) {
		// Also resets remaining, which discards any earlier increments or decrements.
		totalCount = n;
		remaining = n;
	}

	/**
	 * Returns the number of records remaining in a paged query result set.
	 * @return  Value between 0 and n.
	 */
	public int getRemaining() {
		return remaining;
	}

	/**
	 * Decrements the remaining count (row deleted in query result set)
	 */
	public void decrementRemaining() {
		remaining--;
	}

	/**
	 * Increments the remaining count (row inserted in query result set)
	 */
	public void incrementRemaining() {
		remaining++;
	}

	/**
	 * Tests a filter to see if it was used to retrieve documents for this query context.
	 * @param filter A filter
	 * @return True if it matches the saved filter.
	 */
	public boolean matchesFilter(DocumentFilter filter) {
		// Two nulls match; a null argument never matches a saved filter; otherwise
		// DocumentFilter.equals decides.
		return (filter == null && this.filter == null) 
		    || (filter != null && filter.equals(this.filter));
	}

	/**
	 * Save the filter used to retrieve documents for this query context.
	 * @param filter A filter
	 */
	public void setFilter(DocumentFilter filter) {
		this.filter = filter;
	}

	/**
	 * Whether a query context can be re-run.
	 */
	public boolean isAvailable() {
		return source != null && source.isAvailable();
	}

	/**
	 * Whether the query context is closed or open.
	 * @return True, if it has been marked finished.
	 */
	public boolean isFinished() {
		return finished;
	}
	
	/**
	 * Mark that all data has been read and that the query session can be closed.
	 */
	public void markFinished() {
		finished = true;
	}

	public void reset() {
		// Resets only the source, and does nothing without one; results, counts and the finished
		// flag are kept.
		if (source != null)
			source.reset();
	}

	private void loadSummaries(DocumentSource source) {
		// The source is assigned before the null check, so a null source is also stored.
		this.source = source;
		if (source == null)
			return;
		
		// Create summary text for filter, projection, sort of the document source
		JsonConverter converter = new ExtendedJsonConverter();
		
		{ // the filter expression may not exist.
			BasicDBObject dbo = source.getFilter();
			if (dbo != null) {
				filterText = converter.convert(dbo).text;
			}
		}
		
		{ // the project expression may not exist.
			BasicDBObject dbo = source.getProjection();
			if (dbo != null) {
			   projectionText = converter.convert(dbo).text;
			}
		}
		
		{ // the sort expression may not exist.
			BasicDBObject dbo = source.getSort();
			if(dbo != null) {
				sortText = converter.convert(dbo).text;
			}
		}
	}
}
