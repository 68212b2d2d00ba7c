/*
 * Describes a database table: its connection, catalog, schema, remarks, name and type. It gives
 * access to the table's column schema directly or as a future.
 */
package app.veltavio;

import java.util.Arrays;
import java.util.Collection;
import java.util.concurrent.CompletableFuture;

import t3.veltavio.schema.SqlSchema;
import app.utils.TableProvider;

public interface TableInfo extends TableProvider {
    SqlConnection getConnection();

    String getSchemaName();

    String getCatalog();

    String getRemarks();

    String getName();

    String getType();


    SqlSchema getTableSchema();

    /**
     * Runs getTableSchema on the calling thread, so the returned future is already completed,
     * either with the schema or with the thrown error.
     */
    default CompletableFuture<SqlSchema> getTableSchemaFuture() {
        CompletableFuture<SqlSchema> future = new CompletableFuture<>();
        try {
            future.complete(getTableSchema());
        } catch (Throwable e) {
            future.completeExceptionally(e);
        }

        return future;
    }

    /**
     * Reports two entries, the table name followed by its schema name.
     */
    @Override
    default public Collection<String> getTables() {
        return Arrays.asList(getName(), getSchemaName());
    }
}
