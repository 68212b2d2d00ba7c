/*
 * Iterates the rows of a SqlQuerySource's queryResult as documents, pairing each with its DBObject
 * form. hasNextRecord reads ahead into next and skips null results. nextRecord takes that
 * lookahead and clears it. The processed count comes from the query result rather than from this
 * iterator.
 */
package t3.utils.transfer.source;

import org.apache.commons.math3.util.Pair;

import t3.utils.document.Document;
import t3.utils.mongo.DocumentConverter;

/**
 * The rows of a SQL query as documents; rows the error policy skips (null) are passed over.
 */
class SqlRecordIterator implements RecordIterator {
    private final SqlQuerySource source;
    private Document next;

    SqlRecordIterator(SqlQuerySource source) {
        this.source = source;
    }

    @Override
    public boolean hasNextRecord() {
        while (next == null && source.queryResult.hasNext()) {
            next = source.queryResult.next();
        }
        return next != null;
    }

    @Override
    public Pair nextRecord() {
        // Calling hasNextRecord here fills the lookahead when the caller has not. Clearing next
        // afterwards makes the following call read a new row.
        if (!hasNextRecord()) throw new IllegalStateException();
        Document doc = next;
        next = null;
        return new Pair(doc, DocumentConverter.toDBObject(doc));
    }

    @Override
    public long getProcessedCount() {
        return source.queryResult.getRowCount();
    }
}
