/*
 * Tree node for one table type within a catalog and schema, labelled by the type name; its
 * children are the matching tables, each wrapped in a TableNode.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class TypeNode extends LazySqlTreeNode {
    private final String catalog;
    private final String schema;
    private final String typeName;
    final SqlTreeModel explorerContext;

    public TypeNode(SqlTreeModel explorerContext, String catalog, String schema, String typeName) {
        super(explorerContext);

        this.explorerContext = explorerContext;
        this.catalog = catalog;
        this.schema = schema;
        this.typeName = typeName;
    }


    @Override
    public String toString() {
        return typeName;
    }

    @Override
    public List fetchChildren(TableMetadataCache metadata) {
        // A null catalog or schema adds no filter when the cache holds all tables, so a TypeNode
        // created by SchemaNode lists that type's tables from every catalog.
        return metadata.listTables(catalog, schema, typeName).stream()
            .map(table -> new TableNode(explorerContext, table))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return SqlTreeModel.folderIcon.get();
    }
}
