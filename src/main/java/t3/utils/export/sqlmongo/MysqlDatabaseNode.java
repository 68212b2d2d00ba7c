/*
 * Tree node for one MySQL database, labelled with its name and shown with the database icon, whose
 * children are one TypeNode per table type the cache lists for this catalog.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class MysqlDatabaseNode extends LazySqlTreeNode {

    private final String databaseName;
    final SqlTreeModel model;

    public MysqlDatabaseNode(SqlTreeModel model, String databaseName) {
        super(model);
        this.model = model;
        this.databaseName = databaseName;
    }

    @Override
    public String toString() {
        return databaseName;
    }

    @Override
    public List fetchChildren(TableMetadataCache metadata) {
        // No schema level is used here: the same null schema goes to listTypes and to every
        // TypeNode.
        String schemaName = null;
        return metadata.listTypes(databaseName, schemaName)
                .stream()
                .map(type -> new TypeNode(model, databaseName, schemaName, type))
                .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return SqlTreeModel.databaseIcon.get();
    }

}
