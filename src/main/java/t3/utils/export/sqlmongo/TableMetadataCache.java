/*
 * Answers tree-building queries for the catalogs, schemas, table types and tables of one SQL
 * connection. The first query of any kind tries to fetch every table in one call. If that
 * succeeds, all later answers are filtered from that in-memory list; if it times out, each query
 * falls back to a narrower fetch or a connection-level listing. allTablesFuture reports which of
 * the two modes was chosen.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.veltavio.Named;
import app.veltavio.SchemaInfo;
import app.veltavio.SqlConnection;
import app.veltavio.TableInfo;

/**
 * Caches table-metadata to fill the tree nodes.
 * 
 * Tries to load all tables up front; if that takes too long, the metadata is fetched on demand.
 */
class TableMetadataCache {

    private final SqlConnection metadataSource;

    /**
     * Null until the full load succeeds, and it stays null after a timeout, which sends every
     * method to its fallback branch.
     */
    private List<TableInfo> allTables = null;
    private boolean allTablesLoaded = false;
    /**
     * Stays incomplete until the first list call runs loadAllTables.
     */
    private CompletableFuture allTablesFuture = new CompletableFuture();

    public TableMetadataCache(SqlConnection connection) {
        metadataSource = connection;
    }

    /**
     * Completes with true once all tables were loaded up front, or with false if loading them timed out.
     */
    final CompletableFuture getAllTablesFuture() {
        return allTablesFuture;
    }


    private void loadAllTables() {
        if(allTablesLoaded) return;
        try {
            // The flag is set before the fetch, so the full load is tried once: after a timeout
            // the cache stays in on-demand mode for its lifetime.
            allTablesLoaded = true;
            // The full load gets 3000, while the narrowed on-demand queries below get 2000, in
            // whatever unit fetchTables takes.
            allTables = metadataSource.fetchTables(null, null, null, 3000L);
            allTablesFuture.complete(true);
        } catch (TimeoutException e) {
            allTablesFuture.complete(false);
            Logger.debug("Loading all tables took too long. Fallback into fetching on demand");
        }
    }

    final Set<String> listTypes(String catalog, String schema) {
        loadAllTables();
        if(allTables != null) {
            Stream<TableInfo> stream = allTables.stream();
            if(catalog != null) {
                stream = stream.filter(it -> catalog.equals(it.getCatalog()));
            }
            if(schema != null) {
                // The schema is matched against each row's schema name, the same value listSchemas
                // returns.
                stream = stream.filter(it -> schema.equals(it.getSchemaName()));
            }
            // Distinct types of the matching rows; for example, rows of types TABLE, TABLE and
            // VIEW give the set {TABLE, VIEW}.
            return stream.map(TableInfo::getType).distinct().collect(Collectors.toSet());
        } else {
            try {
                return metadataSource.fetchTables(catalog, schema, null, 2000L).stream()
                    .map(TableInfo::getType)
                    .distinct()
                    .collect(Collectors.toSet());
            } catch (TimeoutException e) {
                Logger.debug("Reading types from tables took too long. Returning all types instead.");
                // As a last resort, returns the connection's full list of table types, not
                // narrowed to the catalog or schema.
                return metadataSource.getTableTypes();
            }
        }
    }

    final List<String> listCatalogs() {
        loadAllTables();
        if(allTables != null) {
            // Catalog names come from the cached rows, so only catalogs with at least one table
            // are listed in this branch.
            return allTables.stream().map(TableInfo::getCatalog).distinct().collect(Collectors.toList());
        } else {
            return metadataSource.getCatalogNames().stream().map(Named::getName).collect(Collectors.toList());
        }
    }

    final List<String> listSchemas() {
        loadAllTables();
        if(allTables != null) {
            return allTables.stream().map(TableInfo::getSchemaName).distinct().collect(Collectors.toList());
        } else {
            return metadataSource.getSchemas().stream().map(SchemaInfo::getName).collect(Collectors.toList());
        }
    }


    /**
     * Lists schemas for a given catalog.
     */
    final List<String> listSchemasInCatalog(String catalog) {
        loadAllTables();
        if(allTables != null) {
            Stream<TableInfo> stream = allTables.stream();
            if(catalog != null) {
                stream = stream.filter(it -> catalog.equals(it.getCatalog()));
            }
            return stream.map(TableInfo::getSchemaName).distinct().collect(Collectors.toList());
        } else {
            try {
                return metadataSource.fetchTables(catalog, null, null, 2000L).stream().map(TableInfo::getSchemaName).distinct().collect(Collectors.toList());
            } catch (TimeoutException e) {
                Logger.debug("Reading schemas from tables took too long. Returning all schemas instead.");
                // Falls back to every schema of the connection; because allTables is still null,
                // listSchemas takes its connection branch.
                return listSchemas();
            }
        }
    }


    /**
     * Returns the tables that match each non-null filter; in the cached path, a null argument
     * matches every value of that attribute.
     */
    final List<TableInfo> listTables(String catalog, String schema, String type) {
        loadAllTables();
        if(allTables != null) {
            Stream<TableInfo> stream = allTables.stream();
            if(catalog != null) {
                stream = stream.filter(it -> catalog.equals(it.getCatalog()));
            }
            if(schema != null) {
                stream = stream.filter(it -> schema.equals(it.getSchemaName()));
            }
            if(type != null) {
                stream = stream.filter(it -> type.equals(it.getType()));
            }
            return stream.collect(Collectors.toList());
        } else {
            // Fetches tables narrowed by all three filters directly from the connection, with the
            // type passed as a one-element array.
            return metadataSource.fetchTables(catalog, schema, new String[]{type});
        }
    }
}
