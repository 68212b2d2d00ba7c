/*
 * Root node for MySQL connections: its children are one MysqlDatabaseNode per catalog in the
 * metadata cache, and it returns no icon.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class MysqlServerNode extends LazySqlTreeNode {

    final SqlTreeModel model;

    MysqlServerNode(SqlTreeModel model) {
        super(model);
        this.model = model;
    }

    @Override
    public List fetchChildren(TableMetadataCache metadata) {
        return metadata.listCatalogs().stream()
                .map(name -> new MysqlDatabaseNode(model , name))
                .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return null;
    }

}
