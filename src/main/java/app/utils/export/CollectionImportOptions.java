/*
 * Describes an import from one collection into a named target database and collection. It acts as
 * both the import unit and its only targeted unit. From the given options it keeps only the
 * insertion mode, and its summary names the source and the target.
 */
package app.utils.export;

import t3.utils.export.formatoptions.CollectionOptions;

/**
 * Import from another collection. Only the document insertion mode is taken from the given
 * options.
 */
public class CollectionImportOptions extends CollectionOptions implements ImportUnit, TargetedImportUnit
{

    private final String targetDatabase;
    private final String targetCollection;
    private final CollectionSource source;

    final ImportWizard wizard;
    public CollectionImportOptions(ImportWizard wizard, CollectionOptions options, String targetDatabase, String targetCollection, CollectionSource source) {
        super(options.documentInsertionMode);
        // Only documentInsertionMode is passed on to the superclass; the given options' other
        // settings are not carried over.
        this.wizard = wizard;
        this.targetDatabase = targetDatabase;
        this.targetCollection = targetCollection;
        this.source = source;
    }
    @Override
    public String getTargetDatabaseName() {
        return targetDatabase;
    }
    @Override
    public String getTargetCollectionName() {
        return targetCollection;
    }

    @Override
    public CollectionSource getSource() {
        return source;
    }
    @Override
    public void generateImportSummary(StringBuilder stringBuilder){
        // Example: a source shown as "a.b @ X" and target "c.d" give "From Collection:\n\ta.b @
        // X\n\nInto Collection:\n\tc.d\n\n".
        stringBuilder.append("From Collection:\n\t" + source.toString() +
                "\n\nInto Collection:\n\t" + targetDatabase +
                "." + targetCollection +
                "\n\n");
    }

}
