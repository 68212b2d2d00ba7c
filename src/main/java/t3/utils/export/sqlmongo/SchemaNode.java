/*
 * Tree node for one database schema, labelled by its name and shown with the database icon.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class SchemaNode extends LazySqlTreeNode {
    private final String schemaName;
    final SqlTreeModel explorerContext;

    public SchemaNode(SqlTreeModel explorerContext, String schemaName) {
        super(explorerContext);
        this.explorerContext = explorerContext;
        this.schemaName = schemaName;
    }

    @Override
    public String toString() {
        return schemaName;
    }

    @Override
    public List fetchChildren(TableMetadataCache metadata) {
        // The catalog is passed as null, so types are collected across all catalogs for this
        // schema, and each distinct table type becomes one TypeNode child for the same schema.
        return metadata.listTypes(null, schemaName).stream()
            .map(typeName -> new TypeNode(explorerContext, null, schemaName, typeName))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return SqlTreeModel.databaseIcon.get();
    }
}
