/*
 * Presents one collection node of a BSON restore unit as a targeted import unit: target names and
 * summary lines come from the node.
 */
package app.utils.export;

/**
 * One collection a mongorestore unit writes, as the preview shows it.
 */
class ImportUnitAdapter implements TargetedImportUnit {
    private final BsonImportUnit unit;
    private final CollectionNode node;

    ImportUnitAdapter(BsonImportUnit unit, CollectionNode node) {
        this.unit = unit;
        this.node = node;
    }

    @Override
    public String getTargetDatabaseName() {
        return node.getTargetDatabaseName();
    }

    @Override
    public String getTargetCollectionName() {
        return node.getTargetCollectionName();
    }

    @Override
    public DataSource getSource() {
        // A node with no source of its own uses the source of its whole unit.
        return node.getSource() != null ? node.getSource() : unit.getSource();
    }

    @Override
    public void generateImportSummary(StringBuilder summary) {
        BsonImportUnit.generateTreeNodeSummary(node, summary);
    }
}
