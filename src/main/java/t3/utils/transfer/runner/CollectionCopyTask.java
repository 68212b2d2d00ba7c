/*
 * Copies one MongoDB collection into another by building a CollectionSource over the whole source
 * collection and a CollectionTarget that uses the given insertion mode, then handing both to
 * TransferTask's run loop. Before any document moves, beforeTransfer can drop the target, then
 * prepares it against the source collection, and can copy the source indices, reporting that step
 * through the callbacks.
 */
package t3.utils.transfer.runner;

import t3.utils.connman.MongoConnection;
import app.utils.export.InsertionMode;
import t3.utils.transfer.source.CollectionSource;
import t3.utils.mongo.transfer.target.CollectionTarget;
import t3.utils.query.model.CollectionQuery;

/**
 * A transfer task for copying data between two collections.
 */
public class CollectionCopyTask extends TransferTask {
    private final CollectionSource copySource;
    private final CollectionTarget targetWriter;
    private final boolean dropTarget;
    private final boolean copyIndices;

    public CollectionCopyTask(MongoConnection sourceConnection, String sourceDatabase, String sourceCollection,
                              MongoConnection targetConnection, String targetDatabase, String targetCollection,
                              boolean dropTarget, InsertionMode insertionMode, boolean copyIndices) {
        // The source is built with closeWhenDone true and nameDocuments false, so each record
        // carries only the raw DBObject and the query is set to auto-close once iteration begins.
        super(new CollectionSource(sourceConnection, CollectionQuery.of(sourceConnection, sourceDatabase, sourceCollection), true, false),
                new CollectionTarget(targetConnection, targetDatabase, targetCollection, insertionMode));
        this.dropTarget = dropTarget;
        this.copyIndices = copyIndices;

        // Narrows the fields that super stored to their concrete types, because beforeTransfer
        // needs getClient, collection, dropCollection, prepare and copyIndices.
        this.copySource = ((CollectionSource)source);
        this.targetWriter = ((CollectionTarget)target);
    }

    @Override
    protected void beforeTransfer() {
        // run calls this hook after opening the target and reading the source size, and before
        // reading the first record, so dropping, preparing and index copying all finish before any
        // document is written.
        if (dropTarget)
            targetWriter.dropCollection();

        targetWriter.prepare(copySource.getClient(), copySource.collection.getDatabaseName(), copySource.collection.getCollectionName());
        if (copyIndices) {
            callbacks.onMessage("Copying indices");
            targetWriter.copyIndices(copySource.getClient(), copySource.collection.getDatabaseName(), copySource.collection.getCollectionName());
            callbacks.onMessage("");
        }
    }

}
