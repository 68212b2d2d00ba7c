/*
 * Root node for SQL Server connections: its children are one MssqlDatabaseNode per catalog in the
 * metadata cache, and it returns no icon.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class MssqlServerNode extends LazySqlTreeNode {

    final SqlTreeModel model;

    MssqlServerNode(SqlTreeModel model) {
        super(model);
        this.model = model;
    }

    @Override
    public List fetchChildren(TableMetadataCache metadata) {
        return metadata.listCatalogs().stream()
                .map(name -> new MssqlDatabaseNode(model , name))
                .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return null;
    }

}
