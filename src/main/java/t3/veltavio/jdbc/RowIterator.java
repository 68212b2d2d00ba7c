/*
 * Turns a JDBC ResultSet into an iterator of ColumnValue arrays that stays one row ahead. The
 * constructor advances to the first row and records whether it exists, and each nextRow reads the
 * current row and then advances again. Column types are read once from the result metadata. A
 * Statement passed in is owned and closed together with the result set. The public methods except
 * stream, toList and next are synchronized, and stream ties closing the iterator to closing the
 * stream.
 */
package t3.veltavio.jdbc;

import com.google.common.collect.Lists;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.IntStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.pmw.tinylog.Logger;

import app.veltavio.SqlExecutionException;
import t3.veltavio.schema.JdbcType;
import app.utils.ErrorUtils;

/**
 * Convert {@link ResultSet} to a {@link Iterator}.
 */
public class RowIterator implements AutoCloseable, Iterator<ColumnValue[]> {

    private final Statement statement;
    private final ResultSet resultSet;
    private final int columnCount;
    private final ResultSetMetaData resultSetMetaData;
    /**
     * One entry per column, zero-based; an entry is null when the driver failed to report that
     * column's type.
     */
    private final JdbcType[] columnTypes;
    /**
     * Whether the result set is currently on an unread row, as reported by the last call to
     * ResultSet.next.
     */
    private boolean hasNext;

    public RowIterator(Statement statement, ResultSet resultSet)
        throws SQLException {

        this.statement = statement;
        this.resultSet = Objects.requireNonNull(resultSet);

        // Moves onto the first row before anything else, so hasNext is just a flag. With two rows,
        // for example, hasNext stays true after the first nextRow and turns false after the
        // second.
        hasNext = resultSet.next();

        resultSetMetaData = resultSet.getMetaData();
        columnCount = resultSetMetaData.getColumnCount();

        columnTypes = IntStream.range(1, columnCount + 1)
            .boxed()
            .map(i -> {
                try {
                    return JdbcType.byCode(resultSetMetaData.getColumnType(i));
                } catch (SQLException ignored) {
                    return null;
                }
            })
            .toArray(JdbcType[]::new);
    }

    /**
     * Will not manage the statement use case when using a ResultSet from
     * {@link java.sql.DatabaseMetaData}
     */
    public RowIterator(ResultSet resultSet)
        throws SQLException {
        this(null, resultSet);
    }

    @Override
    public synchronized void close() {

        // Cleared first so that hasNext reports no more rows once the iterator is closed.
        hasNext = false;

        if (statement != null) {
            try {
                //in theory resultset should be closed by statement.
                statement.close();
            } catch (SQLException e) {
                Logger.warn(e);
            }
        }
        try {
            resultSet.close();
        } catch (SQLException e) {
            Logger.warn(e);
        }
    }

    @Override
    public synchronized boolean hasNext() {

        return hasNext;
    }

    public synchronized ColumnValue[] nextRow() {

        final List<ColumnValue> row = new ArrayList<>(columnCount);

        try {
            for (int i = 0; i < columnCount; i++) {

                // JDBC columns count from 1. wasNull must be checked straight after getObject for
                // the same column.
                final Object val = resultSet.getObject(i + 1);
                final boolean wasNull = resultSet.wasNull();

                row.add(new ColumnValue(columnTypes[i], val, wasNull));
            }
            // Advances after reading, which keeps the one-row lookahead that hasNext reports.
            hasNext = resultSet.next();
        } catch (SQLException e) {
            Logger.warn(e);
            // Stops iteration before rethrowing, so a failed read ends the sequence.
            hasNext = false;

            throw new SqlExecutionException(ErrorUtils.getMessage(e), e);
        }
        return row.toArray(new ColumnValue[columnCount]);
    }

    public Stream<ColumnValue[]> stream() {
        // A sequential, ordered stream over this iterator; closing the stream closes the iterator,
        // so it belongs in try-with-resources.
        return StreamSupport.stream(Spliterators.spliteratorUnknownSize(this, Spliterator.ORDERED | Spliterator.IMMUTABLE), false)
            .onClose(() -> {
                try {
                    close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            });
    }

    public static List<ColumnValue[]> toList(
        final ResultSet resultSet)
        throws SQLException {

        // Reads every row into a list and then closes the result set; with no Statement passed,
        // none is closed.
        try (RowIterator iterator = new RowIterator(resultSet)) {
            return Lists.newArrayList(iterator);
        }
    }

    @Override
    public ColumnValue[] next() {
        return nextRow();
    }
}
