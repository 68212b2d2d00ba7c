/*
 * Restores a mongodump archive in a single mongorestore run. It overrides addUnits, which the
 * superclass constructor calls, so the unit list gets one unit: the shared options plus --archive,
 * with --db and --collection taken from the archive page's filter. That unit covers no collection
 * nodes, so it gives no previews.
 */
package app.utils.export;

import java.util.Collections;
import java.util.List;

import com.google.common.base.Strings;

import app.utils.CommandOption;

/**
 * A mongodump archive restore: one mongorestore run on the archive, limited to the database and
 * collection the archive page names.
 */
public class BsonArchiveImportSource extends BsonFolderImportSource {

    public BsonArchiveImportSource(ImportWizard wizard) {
        super(wizard);
    }

    @Override
    void addUnits() {
        ImportMapping filter = wizard.bsonArchivePage.getDumpUnit();
        List<Object> options = commandOptions();
        options.add(new CommandOption("--archive", wizard.getBsonSourcePath()));
        // --db and --collection are each added only when the filter's name is non-empty; a null or
        // empty name leaves that option out.
        if (!Strings.isNullOrEmpty(filter.getTargetDatabaseName())) options.add(new CommandOption("--db", filter.getTargetDatabaseName()));
        if (!Strings.isNullOrEmpty(filter.getTargetCollectionName())) options.add(new CommandOption("--collection", filter.getTargetCollectionName()));
        units.add(BsonImportUnit.create(wizard.restoreTool, options, wizard.getBsonSource(), Collections.emptyList()));
    }

    @Override
    public DataFormat getFormat() {
        return DataFormat.BSON_ARCHIVE;
    }
}
