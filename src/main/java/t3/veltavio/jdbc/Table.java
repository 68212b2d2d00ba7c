/*
 * Wraps one row of a JDBC table listing and answers the TableInfo questions from it. The
 * constructor names each position of the raw row, declares every position as TEXT, and lets the
 * connection map the values into a SqlRow; the getters then read that row by name. getTableSchema
 * asks the connection's metadata for the table's columns and builds a SqlSchema that points back
 * to this table, and getTableSchemaFuture runs the same read through connection.runAsync. Two
 * tables are equal when they share the connection object, catalog, schema name and table name.
 */
package t3.veltavio.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import app.veltavio.SqlConnection;
import app.veltavio.SqlExecutionException;
import app.veltavio.TableInfo;
import t3.veltavio.schema.SqlRow;
import t3.veltavio.schema.SqlSchema;
import t3.veltavio.schema.SqlType;

/**
 * A table as listed by {@link java.sql.DatabaseMetaData#getTables}; its columns are read on
 * request.
 */
class Table implements TableInfo {

    /**
     * Names are matched to values by position. A row with fewer values than this array lacks the
     * later names, and getString returns null for them.
     */
    private static final String[] COLUMNS = {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE", "REMARKS"};

    private final SqlRow row;
    final JdbcConnection connection;

    Table(JdbcConnection connection, ColumnValue[] row) {
        this.connection = connection;
        SqlSchema schema = new SqlSchema();
        // Drivers differ in how many columns follow REMARKS; those are kept under made-up names.
        for (int i = 0; i < row.length; i++) {
            // Example: a 7-value row gets TABLE_CAT through REMARKS at indexes 0 to 4, then
            // COLUMN_6 and COLUMN_7 at indexes 5 and 6, because the suffix is i + 1.
            schema.add(i < COLUMNS.length ? COLUMNS[i] : "COLUMN_" + (i + 1), SqlType.TEXT);
        }
        // schema::getColumn gives mapRow the column for each index.
        this.row = connection.mapRow(schema, row, schema::getColumn).build();
    }

    private String getString(String column) {
        // The schema is checked first because SqlRow.get throws IllegalArgumentException for an
        // unknown name, so a short row with no REMARKS reads as null here.
        if (row.getSchema().indexOf(column) < 0) {
            return null;
        }
        Object value = row.get(column).getValue();
        return value == null ? null : value.toString();
    }

    @Override
    public SqlConnection getConnection() {
        return connection;
    }

    @Override
    public String getCatalog() {
        return getString("TABLE_CAT");
    }

    @Override
    public String getSchemaName() {
        return getString("TABLE_SCHEM");
    }

    @Override
    public String getName() {
        return getString("TABLE_NAME");
    }

    @Override
    public String getType() {
        return getString("TABLE_TYPE");
    }

    @Override
    public String getRemarks() {
        return getString("REMARKS");
    }

    /**
     * The columns in their table order, each with the SqlType ColumnMeta gives it.
     */
    @Override
    public SqlSchema getTableSchema() {
        SqlSchema schema = new SqlSchema(this);
        // The catalog is passed unescaped because getColumns takes it as an exact name. The schema
        // and table names are patterns, and "%" asks for every column. The try block closes the
        // result set before returning or throwing.
        try (ResultSet result = connection.metaData.getColumns(getCatalog(), escape(getSchemaName()), escape(getName()), "%")) {
            // getColumns sorts its result by ordinal position within a table, so columns are added
            // in table order.
            for (ColumnValue[] column : RowIterator.toList(result)) {
                ColumnMeta meta = new ColumnMeta(connection, column);
                schema.add(meta.getName(), meta.getSqlType());
            }
        } catch (SQLException e) {
            // A SQLException, including one thrown by getSearchStringEscape inside escape, becomes
            // the unchecked SqlExecutionException, so the TableInfo method declares no checked
            // exception.
            throw new SqlExecutionException("Reading the columns of " + getName() + " failed", e);
        }
        return schema;
    }

    /**
     * Names are passed as patterns, so their wildcards are escaped.
     */
    private String escape(String name) throws SQLException {
        if (name == null) {
            return null;
        }
        // Example with escape "\": the name "my_tab%" becomes "my\_tab\%". The escape itself is
        // doubled first so that the escapes inserted by the later replacements are not doubled
        // again.
        String escape = connection.metaData.getSearchStringEscape();
        // With no escape string the name passes unchanged, and its "_" and "%" still act as
        // wildcards.
        return escape == null || escape.isEmpty() ? name
                : name.replace(escape, escape + escape).replace("_", escape + "_").replace("%", escape + "%");
    }

    /**
     * Reads the columns on the connection's own threads.
     */
    @Override
    @SuppressWarnings("unchecked")
    public CompletableFuture<SqlSchema> getTableSchemaFuture() {
        return connection.runAsync(this::getTableSchema);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Table)) {
            return false;
        }
        Table other = (Table) o;
        // Connections are compared by identity, and the type and remarks are ignored. hashCode
        // leaves the connection out, which stays consistent because equal tables always share
        // catalog, schema and name.
        return connection == other.connection && Objects.equals(getCatalog(), other.getCatalog())
                && Objects.equals(getSchemaName(), other.getSchemaName()) && Objects.equals(getName(), other.getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getCatalog(), getSchemaName(), getName());
    }

    @Override
    public String toString() {
        // Returns null when the row has no TABLE_NAME value.
        return getName();
    }
}
