package t3.utils.transfer.source;

import com.mongodb.MongoClient;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.Trio;
import t3.utils.connman.MongoConnection;
import t3.utils.mongo.stats.CollectionStatistics;
import t3.utils.query.model.CollectionQuery;

/**
 * An adapter which turns a {@link CollectionQuery} into a source of documents that can be transferred.
 */
public final class CollectionSource implements RecordSource {

    public final MongoConnection connection;
    public final CollectionQuery collection;
    private final boolean closeWhenDone;
    final boolean nameDocuments;

    // state variables
    private boolean closed = false;

    /**
     * Constructing this contacts the server: getBatchSize fetches collection statistics before any
     * document is read.
     */
    public CollectionSource(MongoConnection connection, CollectionQuery collection, boolean closeWhenDone, boolean nameDocuments) {
        collection.bind(connection);

        this.connection = connection;
        this.collection = collection;

        this.closeWhenDone = closeWhenDone;
        this.nameDocuments = nameDocuments;

        // Apply the connection defaults and the estimated batch size to the query
        this.collection.applyDefaults(this.connection);
        this.collection.setBatchSize(getBatchSize());
    }

    public MongoClient getClient() {
        return (MongoClient) connection.getClient();
    }

    /**
     * Runs at most once, however often it is called; auto-close is turned on only if closeWhenDone
     * was requested.
     */
    final void finish() {
        if (closed) return;
        closed = true;
        if (closeWhenDone) {
            collection.enableAutoClose();
        }
    }

    /**
     * Returns the batch size to use for cursors that open collection results.
     * This method attempts to figure out what a good batch size would be by pulling statistics from the server
     * on the documents in the current collection.
     *
     * @return the recommended batch size
     */
    private int getBatchSize() {
        Pair result = connection.getCollectionStats(collection.getDatabaseName(), collection.getCollectionName(),1000);
        return estimateBatchSize(collection.getDatabaseName(), collection.getCollectionName(), result);
    }

    /**
     * Estimates a good batch size from the given collection statistics.
     *
     * @return an estimate for what a batch size should be for a particular collection. Returns 0 if no statistics are available.
     */
    public static int estimateBatchSize(String database, String collName, Pair commandResult) {
        // retrieve and parse collection statistics
        Trio statsTuple = CollectionStatistics.parse(commandResult);

        // A result of 0 means no statistics were available; it is passed to setBatchSize
        // unchanged.
        if (statsTuple == null)
            return 0;

        long numDocuments = (Long) statsTuple.first;
        // This value is used as the size of one document; the debug message calls it the average
        // document size.
        int averageDocumentSize = (Integer) statsTuple.second;
        int indexCount = (Integer) statsTuple.third;

        Logger.debug(String.format("statistics for %s.%s: total document count = %d, average document size = %d",
                database, collName, numDocuments, averageDocumentSize));

        // limit the batch to what can be fetched in about 30 time units and to 16,000,000 bytes
        int throughputKb = CollectionStatistics.estimateThroughputKb(indexCount);
        // Example: a throughput of 512 and 1,000-byte documents give 1024*512/1000 = 524.288
        // documents per ms, times 30 = 15,728.64.
        double documentsPerMs = (1024 * throughputKb) / (double) averageDocumentSize;
        double documentsToReadInXMS = documentsPerMs * 30.0;

        // Clamped to at least 1 and at most 16,000,000 / size. For the example above: min(15728,
        // 16000) = 15728.
        int recommendedBatchSize = (int) Math.max( Math.min( (long) Math.floor(documentsToReadInXMS), 16 * 1000 * 1000 / averageDocumentSize), 1L);
        Logger.debug(String.format("by our estimate, %d document(s) = %d byte(s) "
                + "will take %.03f second(s) to fetch", recommendedBatchSize, recommendedBatchSize * averageDocumentSize,
                recommendedBatchSize / documentsPerMs));
        return recommendedBatchSize;

    }

    @Override
    public String getDisplayString() {
        // Produces "database.collection@connection name".
        return collection.getDatabaseName() + "." + collection.getCollectionName() + "@" + connection.getDisplayName();
    }

    @Override
    public long size() {
        return collection.getSize();
    }

    @Override
    public void close() {
        collection.release();
    }

    @Override
    public RecordIterator createIterator() {
        return new CollectionRecordIterator(this);
    }

}
