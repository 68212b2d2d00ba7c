/*
 * Pulls documents from the CollectionSource's query, counts them, and returns each one as a pair
 * of an optional named Document and the raw DBObject. Every hasNextRecord call first asks the
 * source to finish, and it releases the source once the query has no more documents. Any exception
 * from the query becomes a TransferException whose message depends on the error type.
 */
package t3.utils.transfer.source;

import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.mongodb.MongoSocketException;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import t3.utils.document.Document;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.transfer.TransferException;

/**
 * Iterates over the documents of a {@link CollectionSource} and exposes them as the next record.
 * DBObject to Document conversions are performed as necessary.
 */
class CollectionRecordIterator implements RecordIterator {
    final CollectionSource source;

    private final AtomicLong documentCounter;
    private final DocumentConverter idFormatter;

    CollectionRecordIterator(CollectionSource source) {
        this.source = source;
        this.documentCounter = new AtomicLong(0);
        this.idFormatter = new DocumentConverter();
    }

    @Override
    public boolean hasNextRecord() {
        try {
            // finish acts only on its first call, because it sets the source's closed flag, and it
            // enables auto-close only when closeWhenDone is set.
            source.finish();
            boolean hasNext = source.collection.hasNext();
            // Releases the query as soon as it is drained, rather than waiting for the task's
            // dispose step.
            if (!hasNext) source.close();
            return hasNext;
        } catch (Exception e) {
            throw wrapError(e);
        }
    }

    @Override
    public Pair nextRecord() {
        try {
            DBObject dbo = source.collection.next();
            // The counter is bumped before naming, so the first document is named "(1) {_id : …}"
            // and the second "(2) …".
            documentCounter.incrementAndGet();

            Document transferDocument = null;
            // When nameDocuments is false, the pair's first element stays null. CollectionCopyTask
            // builds its source this way.
            if (source.nameDocuments) {
                transferDocument = DocumentConverter.toDocument(dbo, "");
                // name the document after its position and _id
                transferDocument.setName("(" + documentCounter.get() + ") {_id : " + idFormatter.format(transferDocument.getId()) + "}");
            }
            // otherwise we'll just pass the DBObject as a raw document

            return new Pair<>(transferDocument, dbo);
        } catch (Exception e) {
            throw wrapError(e);
        }
    }

    @Override
    public long getProcessedCount() {
        return documentCounter.get();
    }

    private TransferException wrapError(Exception error) {
        // MongoSocketException is a subtype of MongoException, so it must be tested first to get
        // the connection message.
        if (error instanceof MongoSocketException) {
            return new TransferException("Connection error!", error);
        } else if (error instanceof MongoException) {
            return new TransferException("Database error!", error);
        } else if (error instanceof IllegalStateException) {
            // Mongo errors are wrapped without logging; the two remaining cases are also logged
            // with their stack trace.
            Logger.error(error, "Unexpected error: " + error);
            return new TransferException("Connection was closed!", error);
        } else {
            Logger.error(error, "Unexpected error: " + error);
            return new TransferException("An error occurred while retrieving documents!", error);
        }
    }
}
