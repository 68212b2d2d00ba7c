package app.utils.export;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import t3.tools.MongoRestoreTool;

/**
 * A mongodump folder restore: one mongorestore run for the whole dump when everything in it is
 * restored as it is, else one per checked database (its folder) and one per other included
 * collection (its .bson file).
 */
public class BsonFolderImportSource implements ImportUnit {
    protected final ImportWizard wizard;
    protected final List<BsonImportUnit> units = new ArrayList<>();

    public BsonFolderImportSource(ImportWizard wizard) {
        this.wizard = wizard;
        addUnits();
    }

    void addUnits() {
        if (wizard.collectionSelectionPage.isAllIncludedUnchanged()) {
            List<ExportNode> collections = wizard.collectionSelectionPage.getIncludedCollections().collect(Collectors.toList());
            units.add(BsonImportUnit.create(wizard.restoreTool, commandOptions(), wizard.getBsonSource(), collections));
        } else {
            wizard.collectionSelectionPage.getIncludedItems().forEach(node -> units.add(BsonImportUnit.create(wizard.restoreTool, node, commandOptions())));
        }
    }

    /** The selected dump, restore and extra options, in that order. */
    protected final List<Object> commandOptions() {
        List<Object> options = new ArrayList<>(wizard.getDumpOptionValues());
        options.addAll(wizard.getRestoreOptionValues());
        options.addAll(wizard.getExtraOptionValues());
        return options;
    }

    public List<BsonImportUnit> getUnits() {
        return units;
    }

    public MongoRestoreTool getRestoreTool() {
        return wizard.restoreTool;
    }

    @Override
    public List<TargetedImportUnit> getPreviewableImportUnits() {
        List<TargetedImportUnit> previews = new ArrayList<>();
        units.forEach(u -> previews.addAll(u.getPreviewableImportUnits()));
        return previews;
    }

    @Override
    public DataFormat getFormat() {
        return DataFormat.BSON_FOLDER;
    }

    @Override
    public void generateImportSummary(StringBuilder summary) {
        summary.append("mongorestore from '").append(wizard.getBsonSourcePath()).append("':\n");
        units.forEach(u -> u.generateImportSummary(summary));
    }
}
