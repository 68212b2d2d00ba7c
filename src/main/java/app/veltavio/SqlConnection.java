/*
 * An open database connection that runs statements and queries built by its statement builder. It
 * also lists catalogs, schemas, table types and tables. Table lookups can be synchronous, bounded
 * by a timeout, or asynchronous.
 */
package app.veltavio;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;

import t3.veltavio.connman.ConnectionProfileDto;
import t3.veltavio.schema.SqlValue;
import t3.utils.connman.FileExportTarget;

public interface SqlConnection extends FileExportTarget {
    ConnectionProfileDto getConnectionProfile();

    @Override
    boolean isClosed();

    StatementBuilder getStatementBuilder();

    void executeWithParams(Preparable query, List<SqlValue> params);

    /**
     * Passes a new, empty, mutable list as the parameters.
     */
    default void execute(Preparable query) {
        executeWithParams(query, Lists.newArrayList());
    }

    SqlCursor query(TableSchemaSource query, List<SqlValue> params) throws SqlExecutionException;

    void execute(SqlStatement statement);

    Set<String> getTableTypes();

    List<? extends Named> getCatalogNames();

    List<? extends SchemaInfo> getSchemas();

    List<TableInfo> getTableNames();

    /**
     * Passes a null timeout. If the timed lookup still throws TimeoutException, it is wrapped in
     * an unchecked RuntimeException so callers need no checked handling.
     */
    default List<TableInfo> fetchTables(String catalog, String schemaPattern, String[] types) {
        try {
            return fetchTables(catalog, schemaPattern, types, null);
        } catch (TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    List<TableInfo> fetchTables(String catalog, String schemaPattern, String[] types, Long timeout) throws TimeoutException;

    CompletableFuture<List<TableInfo>> getTableNamesFuture();
}
