/*
 * Top node of the SQL tree: its children are one SchemaNode per schema name listed by the metadata
 * cache, all sharing this node's tree model, and it shows no icon.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

class RootSchemaNode extends LazySqlTreeNode {
    final SqlTreeModel explorerContext;

    RootSchemaNode(SqlTreeModel sqlTreeExplorerContext) {
        super(sqlTreeExplorerContext);
        this.explorerContext = sqlTreeExplorerContext;
    }

    @Override
    public List fetchChildren(TableMetadataCache metadata) {
        return metadata.listSchemas().stream()
            .map(s -> new SchemaNode(explorerContext, s))
            .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return null;
    }
}
