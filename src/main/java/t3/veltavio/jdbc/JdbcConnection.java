/*
 * Wraps a java.sql.Connection and serves metadata listings, statement execution and queries for
 * the app's SqlConnection interface. Metadata and query results are read through RowIterator, and
 * each cell is turned into a SqlValue by the JdbcConverter inside fillRow. Listing failures are
 * logged and produce empty collections, while statement failures are rethrown as
 * SqlExecutionException. A two-thread executor runs the async table listing. close shuts down that
 * executor, then the connection, then the registered close actions in order.
 */
package t3.veltavio.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.veltavio.Preparable;
import app.veltavio.SqlConnection;
import app.veltavio.SqlCursor;
import app.veltavio.SqlExecutionException;
import app.veltavio.SqlStatement;
import app.veltavio.StatementBuilder;
import app.veltavio.TableInfo;
import app.veltavio.TableSchemaSource;
import t3.veltavio.connman.ConnectionProfileDto;
import t3.veltavio.schema.SqlColumn;
import t3.veltavio.schema.SqlRowBuilder;
import t3.veltavio.schema.SqlSchema;
import t3.veltavio.schema.SqlType;
import t3.veltavio.schema.SqlValue;
import app.utils.AsyncUtils;
import app.utils.NamedThread;
import app.utils.TimedLoops;

/**
 * JDBC implementation of a SQL connection.
 */
class JdbcConnection implements SqlConnection {

    /**
     * Fixed pool of two threads, named after the connection profile, that runAsync uses.
     */
    protected final ExecutorService executor;
    private final ConnectionProfileDto connectionInfo;
    /**
     * Actions that run after the JDBC connection is closed, in the order they were added.
     */
    private final List<ThrowingRunnable> closeActions = new ArrayList<>();

    private final Connection connection;
    /**
     * Null when reading metadata failed in the constructor; getTableTypes, getCatalogNames,
     * getSchemas and getTableNames then return empty results.
     */
    final DatabaseMetaData metaData;
    private final JdbcConverter converter;
    private final Supplier<StatementBuilder> statementBuilderSupplier;
    
    protected JdbcConnection(ConnectionProfileDto connectionInfo, Connection connection, 
            Supplier<StatementBuilder> statementBuilderSupplier, 
            JdbcConverter converter) {

        this.connectionInfo = Objects.requireNonNull(connectionInfo, "SQL Connection Info");
        this.statementBuilderSupplier = Objects.requireNonNull(statementBuilderSupplier, "SQL statement builder supplier");
        this.connection = Objects.requireNonNull(connection, "JDBC Connection");
        this.converter = Objects.requireNonNull(converter, "SQL JDBC converter");

        // A metadata failure is logged rather than thrown, so the connection is still built and
        // can run statements.
        DatabaseMetaData meta;
        try {
            meta = connection.getMetaData();
            Logger.info("Connected to {} {}  (v{}.{})",
                meta.getDatabaseProductName(), meta.getDatabaseProductVersion(),
                meta.getDatabaseMajorVersion(), meta.getDatabaseMinorVersion());
        } catch (SQLException e) {
            Logger.error(e, "Failed to get database metadata from connection");
            meta = null;
        }
        metaData = meta;

        executor = Executors.newFixedThreadPool(2, NamedThread.threadFactory("SqlConnection_" + connectionInfo.getProfile().getName()));
    }

    protected String toName(TableInfo table) {
        // Returns the table's schema name.
        return table.getSchemaName();
    }

    protected CompletableFuture runAsync(Supplier supplier) {
        return AsyncUtils.supplyAsync(supplier, executor);
    }

    @Override
    public ConnectionProfileDto getConnectionProfile() {
        return connectionInfo;
    }

    @Override
    public StatementBuilder getStatementBuilder() {
        return statementBuilderSupplier.get();
    }

    @Override
    public Set<String> getTableTypes() {
        if (metaData == null) {
            return Collections.emptySet();
        }
        // The stream's onClose closes the RowIterator and its result set; no Statement is owned
        // here, because the rows come from DatabaseMetaData.
        try (Stream<ColumnValue[]> rows = new RowIterator(metaData.getTableTypes())
            .stream()) {
            // Takes the first column of each row, converts it to TEXT, and collects the strings
            // into a set, so duplicate type names collapse into one.
            return rows
                .map(row -> row[0])
                .map(col -> (SqlValue) col.convert(SqlType.TEXT, converter::convert))
                .map(SqlValue::getValue)
                .map(Object::toString)
                .collect(Collectors.toSet());
        } catch (SQLException e) {
            Logger.error(e, "Unable to get table types");
            return Collections.emptySet();
        }
    }

    @Override
    public List<Catalog> getCatalogNames() {

        if (metaData == null) {
            return Collections.emptyList();
        }

        try (ResultSet result = metaData.getCatalogs()) {
            // The first column of each catalog row becomes the catalog name.
            return readAll(result).stream()
                .map(s -> new Catalog(this, s.get(0)))
                .collect(Collectors.toList());
        } catch (SQLException e) {
            Logger.error(e, "Unable to get catalogs");
            return Collections.emptyList();
        }
    }

    @Override
    public List<Schema> getSchemas() {

        if (metaData == null) {
            return Collections.emptyList();
        }

        try (ResultSet result = metaData.getSchemas()) {
            // The first column of each schema row becomes the schema name.
            return readAll(result).stream().map(s -> new Schema(this, s.get(0))).collect(Collectors.toList());
        } catch (SQLException e) {
            Logger.error(e, "Unable to get schemas");
            return Collections.emptyList();
        }
    }

    /**
     * Reads every remaining row as strings, using JDBC's 1-based column indexes; a result with no
     * rows gives an empty list.
     */
    private static List<List<String>> readAll(ResultSet result) throws SQLException {
        ResultSetMetaData meta = result.getMetaData();
        int colCount = meta.getColumnCount();

        List<List<String>> all = new ArrayList<>();

        while (result.next()) {

            List<String> row = new ArrayList<>();
            for (int i = 1; i <= colCount; i++) {
                row.add(result.getString(i));
            }

            all.add(row);
        }

        return all;
    }

    @Override
    public List<TableInfo> getTableNames() {
        if (metaData == null) {
            return Collections.emptyList();
        }

        return fetchTables(null, null, null);
    }

    @Override
    public List<TableInfo> fetchTables(String catalog, String schemaPattern, String types[], Long timeout)
        throws TimeoutException {
        // The table name pattern "%" matches all tables in the given catalog and schema pattern.
        try (Stream<ColumnValue[]> results = new RowIterator(metaData.getTables(catalog, schemaPattern, "%", types))
            .stream()) {

            final Iterator<ColumnValue[]> it = results.iterator();
            List<TableInfo> tables = new ArrayList<>();

            BooleanSupplier hasNext = () -> it.hasNext();
            Runnable addNext = () -> {
                ColumnValue[] row = it.next();
                tables.add(new Table(this, row));
            };
            // With a timeout, TimedLoops.runWithTimeout drives the hasNext/addNext pair; without
            // one, the loop reads rows until the iterator is exhausted.
            if (timeout != null) {
                TimedLoops.runWithTimeout(hasNext, addNext, timeout);
            } else {
                while (hasNext.getAsBoolean()) {
                    addNext.run();
                }
            }

            return tables;
        } catch (SQLException e) {
            Logger.error(e, "Failed to get tables");
            return Collections.emptyList();
        }
    }

    @Override
    public CompletableFuture<List<TableInfo>> getTableNamesFuture() {
        // Runs getTableNames on this connection's two-thread executor.
        return runAsync(this::getTableNames);
    }

    @Override
    public void executeWithParams(Preparable preparable, List<SqlValue> params) {

        // The preparable binds the parameters into a ready SQL statement.
        final SqlStatement command = preparable.prepareWith(params);

        // execute runs the prepared command's SQL and discards any result.
        execute(command);
    }

    @Override
    public SqlCursor query(TableSchemaSource source, List<SqlValue> params)
        throws SqlExecutionException {

        final SqlStatement command = source.prepareWith(params);

        // The cursor takes over the statement and result set, so the caller must close it to
        // release them; columns are mapped by position through source::getColumn.
        return new RowCursor(this, executeQuery(command), source.getTableSchema(), source::getColumn);
    }

    @Override
    public final void execute(SqlStatement command) {

        // Each call opens its own Statement, and try-with-resources closes it even when execution
        // fails.
        try (Statement statement = connection.createStatement()) {
            statement.execute(normalizeSql(command.toSqlString()));
        } catch (SQLException e) {
            // The failure is wrapped together with the original SQL text, not the normalized one.
            throw new SqlExecutionException("SQL statement", command.toSqlString(), e);
        }
    }

    private String normalizeSql(final String sql) {
        // Trims whitespace and strips one trailing semicolon: "SELECT 1; " becomes "SELECT 1",
        // while "x;;" becomes "x;".
        String s = sql.trim();

        if (s.endsWith(";")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Does not process resultsets
     */
    private final RowIterator executeQuery(SqlStatement query)
        throws SqlExecutionException {

        // On success the statement stays open and belongs to the returned RowIterator. On any
        // failure, including one while the iterator reads its first row, the statement is closed
        // here before the error is wrapped.
        Statement statement = null;
        try {
            statement = connection.createStatement();
            ResultSet result = statement.executeQuery(normalizeSql(query.toSqlString()));
            return new RowIterator(statement, result);
        } catch (Exception e) {

            if (statement != null)
                try {
                    statement.close();
                } catch (SQLException ex) {
                    Logger.warn(ex);
                }

            throw new SqlExecutionException("SQL query", query.toSqlString(), e);
        }
    }

    /**
     * Returns this so registrations can be chained.
     */
    public JdbcConnection addCloseAction(ThrowingRunnable action) {
        closeActions.add(action);
        return this;
    }

    @Override
    public final void close()
        throws Exception {
        // shutdownNow interrupts any running async work before the connection goes away. If
        // connection.close or a close action throws, the actions after it do not run and the
        // exception propagates.
        executor.shutdownNow();
        connection.close();

        for (ThrowingRunnable action : closeActions) {
            action.run();
        }
    }

    @Override
    public boolean isClosed() {

        try {
            return connection.isClosed();
        } catch (SQLException e) {
            // A failure to ask the driver is logged, and the connection is then reported as
            // closed.
            Logger.warn(e);
        }

        return true;
    }

    /**
     * Starts a fresh builder for the schema and fills it in through the overridable fillRow.
     */
    protected final SqlRowBuilder mapRow(SqlSchema schema, ColumnValue[] row, Function<Integer, SqlColumn> colInfo) {
        return fillRow(new SqlRowBuilder(schema), row, colInfo);
    }

    protected SqlRowBuilder fillRow(SqlRowBuilder builder, ColumnValue[] row, Function<Integer, SqlColumn> colInfo) {
        // For column i, colInfo supplies the target name and SqlType; the raw cell is converted to
        // that type by the JdbcConverter and added under that name.
        for (int i = 0; i < row.length; i++) {
            final SqlColumn columnInfo = colInfo.apply(i);

            final SqlValue val = (SqlValue) row[i].convert(columnInfo.getSqlType(), converter::convert);
            builder.add(columnInfo.getName(), val);
        }
        return builder;
    }

    @Override
    public String toString() {
        // Shows the profile id and the driver's own connection description.
        return String.format("SqlConnection %s/%s", connectionInfo.getId(), connection);
    }
}
