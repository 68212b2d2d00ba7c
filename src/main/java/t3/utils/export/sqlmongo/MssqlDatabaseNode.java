/*
 * Tree node for one SQL Server database, labelled with its name and shown with the database icon.
 * Its children are one MssqlSchemaNode per schema that the metadata cache lists in this catalog,
 * each sharing the same model.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class MssqlDatabaseNode extends LazySqlTreeNode {

    private final String databaseName;
    final SqlTreeModel model;

    public MssqlDatabaseNode(SqlTreeModel model, String databaseName) {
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
        return metadata.listSchemasInCatalog(databaseName).stream()
                .map(schemaName -> new MssqlSchemaNode( model, databaseName, schemaName))
                .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return SqlTreeModel.databaseIcon.get();
    }

}
