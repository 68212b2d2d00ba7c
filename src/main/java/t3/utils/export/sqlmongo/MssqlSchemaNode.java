/*
 * Tree node for one schema of an MSSQL database. Its children are loaded on demand by asking the
 * metadata cache for the types of this database and schema. Each type is wrapped in a TypeNode
 * that shares this node's model.
 */
package t3.utils.export.sqlmongo;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.graphics.Image;

/**
 * Schema level under an MSSQL database, labelled with the schema name.
 */
class MssqlSchemaNode extends LazySqlTreeNode {

    private final String databaseName;
    private final String schemaName;
    /**
     * Kept here as well so that fetchChildren can hand the same model to every TypeNode.
     */
    final SqlTreeModel model;

    public MssqlSchemaNode(SqlTreeModel model, String databaseName, String schemaName) {
        super(model);
        this.model = model;
        this.databaseName = databaseName;
        this.schemaName = schemaName;
    }

    @Override
    public String toString() {
        return schemaName;
    }

    @Override
    public List fetchChildren(TableMetadataCache metadata) {
        // Children keep the order in which listTypes returns the types.
        return metadata.listTypes(databaseName, schemaName)
                .stream()
                .map(type -> new TypeNode(model,  databaseName, schemaName, type))
                .collect(Collectors.toList());
    }

    @Override
    public Image getImage() {
        return SqlTreeModel.schemaIcon.get();
    }

}
