/*
 * Describes one mongorestore import of BSON data, covering a whole server, one database or one
 * collection. The create factories build the mongorestore argument list and pass it to the
 * BsonOptions base. The unit keeps the collection tree nodes it covers. Those nodes drive the
 * per-collection callback, the preview adapters and the summary text, and each node is treated as
 * a CollectionNode.
 */
package app.utils.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import t3.tools.MongoRestoreTool;
import app.utils.CommandOption;
import t3.utils.export.formatoptions.BsonOptions;

public final class BsonImportUnit extends BsonOptions implements ImportUnit
{
    protected final DataSource source;
    /**
     * Collection nodes this unit covers. The list is empty for a full-server unit, and the methods
     * below cast every entry to CollectionNode.
     */
    private final List collectionTreeNodes;
    private final MongoRestoreTool mongoRestore;

    /**
     * Copies options into a new list, so the caller's list is never modified. A database node
     * contributes all its children plus --db. A collection node contributes only itself plus --db
     * and --collection: collection users under database shop adds --db shop --collection users.
     * Any other node type throws IllegalArgumentException.
     */
    static BsonImportUnit create(MongoRestoreTool mongoRestore, ExportNode treeNode, List options) {
        List collectionTreeNodes;
        DataSource source = treeNode.getSource();
        List<CommandOption> commandOptions = new ArrayList(options);
        if (treeNode instanceof DatabaseNode) {
            String dbName = treeNode.getName();
            collectionTreeNodes = treeNode.
                    getChildren().
                    stream().
                    collect(Collectors.toList());
            commandOptions.add(new CommandOption("--db", dbName));
        } else if (treeNode instanceof CollectionNode) {
            String dbName = treeNode.getParent().getName();
            String collName = treeNode.getName();
            collectionTreeNodes = Collections.singletonList(treeNode);
            commandOptions.add(new CommandOption("--db", dbName));
            commandOptions.add(new CommandOption("--collection", collName));
        } else {
            throw new IllegalArgumentException("treeNode");
        }
        return new BsonImportUnit(mongoRestore, commandOptions, source, collectionTreeNodes);
    }

    static BsonImportUnit create(MongoRestoreTool mongoRestore, List options, DataSource source, List collectionTreeNodes) {
        Logger.debug("new WorkUnit. Path:{0},  FULL SERVER", source);
        return new BsonImportUnit(mongoRestore, options, source, collectionTreeNodes);
    }

    static BsonImportUnit create(MongoRestoreTool mongoRestore, List options, DataSource source){
        // A full-server unit has no collection nodes, so the per-collection callback, previews and
        // summary lines produce nothing for it.
        return create(mongoRestore, options, source, Collections.emptyList());
    }

    BsonImportUnit(MongoRestoreTool mongoRestore, List options, DataSource source, List collectionTreeNodes) {
        super(options);
        this.mongoRestore = mongoRestore;
        this.source = source;
        this.collectionTreeNodes = collectionTreeNodes;
    }

    public final DataSource getSource() {
        return source;
    }

    public final MongoRestoreTool getMongoRestore() {
        return mongoRestore;
    }

    /**
     * Calls the consumer once per collection with four names in this order: parent original name,
     * collection original name, parent current name, collection current name. This lets a renamed
     * target be matched to its source names.
     */
    public final void forEachChildCollection(QuadConsumer consumer) {
        collectionTreeNodes.forEach((t)->{
            String originalCollectionName = ((CollectionNode)t).getOriginalName();
            String collectionName = ((CollectionNode)t).getName();
            consumer.accept(((CollectionNode)t).getParent().getOriginalName(), originalCollectionName, ((CollectionNode)t).getParent().getName(), collectionName);
        });
    }


    @Override
    public List getPreviewableImportUnits() {
        return (List) collectionTreeNodes.stream().
                map((child) -> {
                    // Each adapter refers back to this unit, so every preview shares its options
                    // and source.
                    return new ImportUnitAdapter(this, (CollectionNode)child);
                }).
                collect(Collectors.toList());
    }

    @Override
    public DataFormat getFormat() {
        return isArchive() ? DataFormat.BSON_ARCHIVE : DataFormat.BSON_FOLDER;
    }

    @Override
    public void generateImportSummary(StringBuilder summaryBuilder){
        collectionTreeNodes.forEach((t)-> {
            generateTreeNodeSummary((CollectionNode)t, summaryBuilder);
        });
        // Options come after all collection lines, each followed by a space, for example "--drop
        // --gzip ".
        summaryBuilder.append("\n\twith mongorestore options: ");
        getOptions().forEach((op)-> {
            summaryBuilder.append(op);
            summaryBuilder.append(" ");
        });
        summaryBuilder.append("\n\n\n");
    }

    /**
     * Writes the source's own summary first. It then adds a tab-indented line such as "as
     * shop.users", which names the target by its current, possibly renamed, names.
     */
    protected static void generateTreeNodeSummary(CollectionNode treeNode, StringBuilder summaryBuilder) {
        treeNode.getSource().generateImportSummary(summaryBuilder);
        summaryBuilder.append("\t\tas ");
        summaryBuilder.append(treeNode.getParent().getName());
        summaryBuilder.append(".");
        summaryBuilder.append(treeNode.getName());
        summaryBuilder.append("\n");
    }
}
