/*
 * Shared state for one connection's lazy SQL table tree. It owns the TableMetadataCache that all
 * nodes fetch from and the current filter terms they apply. createRoot picks the root node class
 * from the connection's SQL dialect. tablesFuture exposes the cache's all-tables load, which nodes
 * and the page read with getNow(false) to tell whether it has finished.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import org.eclipse.swt.graphics.Image;

import app.veltavio.SqlConnection;
import app.veltavio.SqlFormat;
import t3.utils.gui.ImageLoader;

public class SqlTreeModel {

    /**
     * These are suppliers, so each icon is fetched from ImageLoader only when a node asks for it.
     */
    static final Supplier<Image> databaseIcon = () -> ImageLoader.getImage("/t3/utils/fc/connection/16x16/database.png");
    static final Supplier<Image> schemaIcon = () -> ImageLoader.getImage("/t3/utils/fc/connection/16x16/sql/layered_pane.png");
    static final Supplier<Image> folderIcon = () -> ImageLoader.getImage("/t3/utils/fc/connection/16x16/folder.png");
    static final Supplier<Image> tableIcon = () -> ImageLoader.getImage("/t3/utils/fc/connection/16x16/sql/table.png");

    private final SqlConnection connection;
    final TableMetadataCache metadata;
    /**
     * Null until setFilter is called; LazySqlTreeNode treats null as no filter.
     */
    List filter;

    public SqlTreeModel(SqlConnection connection) {
        this.connection = connection;
        this.metadata = new TableMetadataCache(connection);
    }

    public void setFilter(List filter) {
        this.filter = filter;
    }

    public CompletableFuture tablesFuture() {
        return metadata.getAllTablesFuture();
    }

    public SqlTreeNode createRoot() {
        SqlFormat sqlFormat = connection.getConnectionProfile().getSqlFormat();

        if (sqlFormat.isMySQL()) {
            return new MysqlServerNode(this);
        } else if (sqlFormat.isPostgres()) {
            // Postgres and Oracle share RootSchemaNode as their root.
            return new RootSchemaNode(this);
        } else if (sqlFormat.isOracle()) {
            return new RootSchemaNode(this);
        } else if (sqlFormat.isMSSQL()) {
            return new MssqlServerNode(this);
        } else {
            // Any other dialect has no root node and is rejected.
            throw new UnsupportedOperationException();
        }
    }
}
