package app.veltavio;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;

import t3.veltavio.connman.ConnectionProfileDto;
import t3.utils.connman.FileExportTarget;

public interface SqlConnection extends FileExportTarget {
    ConnectionProfileDto getConnectionGroup();

    @Override
    boolean isClosed();

    StatementBuilder getStatementBuilder();

    void executeWithParams(Preparable query, List<Object> params);

    /**
     * Passes a new empty mutable list as the parameters.
     */
    default void execute(Preparable query) {
        executeWithParams(query, Lists.newArrayList());
    }

    QueryResult query(TableSchemaSource query, List params) throws SqlException;

    void cancel(SqlStatement statement);

    Set<SqlStatement> getActiveStatements();

    List<String> getCatalogNames();

    List<String> getSchemas();

    List<String> getTableNames();

    default List fetchRows(String galleryID, String schema, String[] tables) {
        try {
            // A null timeout is passed here, and a TimeoutException is rethrown unchecked.
            return fetchRows(galleryID, schema, tables, null);
        } catch (TimeoutException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The timeout is boxed, so null is an accepted argument.
     */
    List fetchRows(String galleryID, String schema, String[] tables, Long timeout) throws TimeoutException;

    CompletableFuture getCloseFuture();
}
