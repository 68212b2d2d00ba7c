package t3.utils.transfer.source;

import com.mongodb.DBObject;

import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;

import t3.utils.document.Document;
import t3.utils.mongo.DocumentConverter;

/**
 * Iterates over the documents of a {@link CursorSource} and exposes them as the next record.
 * DBObject to Document conversions are performed as necessary.
 */
class CursorRecordIterator implements RecordIterator {
    final CursorSource source;

    private final AtomicLong count;

    CursorRecordIterator(CursorSource source) {
        this.source = source;
        this.count = new AtomicLong(0);
    }

    @Override
    public boolean hasNextRecord() {
        return source.cursor.hasNext();
    }

    @Override
    public Pair nextRecord() {
        DBObject doc = source.cursor.next();
        // Every record gets a Document here, unlike CollectionRecordIterator, where it may be
        // null.
        Document result = DocumentConverter.toDocument(doc, "");
        count.incrementAndGet();

        return new Pair(result, doc);
    }

    @Override
    public long getProcessedCount() {
        // Counts documents returned by nextRecord.
        return count.get();
    }
}
