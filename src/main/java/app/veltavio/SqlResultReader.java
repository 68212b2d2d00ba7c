package app.veltavio;

import t3.utils.document.Document;

/**
 * Reads the rows of a query as documents, converted with the import options.
 */
public class SqlResultReader implements AutoCloseable {

    private final SqlCursor cursor;
    private final ConversionOptions options;
    private long rowCount = 0;

    public SqlResultReader(SqlCursor cursor, ConversionOptions options) {
        this.cursor = cursor;
        this.options = options;
    }

    /**
     * A cursor does not know its row count before it is read, so the size is -1 (unknown).
     */
    public long getSize() {
        return -1;
    }

    public boolean hasNext() {
        return cursor.hasNext();
    }

    /**
     * The next row's document, or null when the error policy skips that row.
     */
    public Document next() {
        rowCount++;
        return ValueConverter.toDocumentWith(cursor.next().build(), options);
    }

    public long getRowCount() {
        return rowCount;
    }

    @Override
    public void close() {
        cursor.close();
    }
}
