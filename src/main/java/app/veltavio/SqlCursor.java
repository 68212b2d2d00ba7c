package app.veltavio;

import java.util.Iterator;

import t3.veltavio.schema.SqlRowBuilder;

/**
 * The rows of a query, read one at a time; close releases the statement and its result set.
 */
public interface SqlCursor extends Iterator<SqlRowBuilder>, AutoCloseable {

    @Override
    void close();
}
