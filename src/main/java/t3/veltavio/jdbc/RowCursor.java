/*
 * Exposes a query's RowIterator as an SqlCursor. Each next call reads one raw row and maps it,
 * through the connection's mapRow, into a SqlRowBuilder for the given schema, using mapper to pick
 * the column for each position. close releases the iterator along with its statement and result
 * set.
 */
package t3.veltavio.jdbc;

import java.util.function.Function;

import app.veltavio.SqlCursor;
import t3.veltavio.schema.SqlColumn;
import t3.veltavio.schema.SqlRowBuilder;
import t3.veltavio.schema.SqlSchema;

public class RowCursor implements SqlCursor {

    private final RowIterator rows;
    private final SqlSchema schema;
    private final Function<Integer, SqlColumn> mapper;
    final JdbcConnection connection;

    public RowCursor(JdbcConnection connection, RowIterator rows, SqlSchema schema, Function<Integer, SqlColumn> mapper){
        this.connection = connection;

        this.rows = rows;
        this.schema = schema;
        this.mapper = mapper;
    }

    @Override
    public void close() {
        rows.close();
    }

    @Override
    public boolean hasNext() {
        return rows.hasNext();
    }

    public SqlRowBuilder readRow() {

        // Returns a builder, not a finished row; the raw cells are converted to the schema's types
        // at this point.
        return connection.mapRow(schema, rows.nextRow(), mapper);
    }

    @Override
    public SqlRowBuilder next() {
        return readRow();
    }
}
