/*
 * Represents a dump's oplog file as a DumpImportUnit with an empty collection name and no
 * metadata. Its compression flag is taken from the file itself, so the mismatch check compares the
 * file's detected compression with itself. It is neither a database nor a collection, and it
 * reports itself as skipped. getDatabasePath and all four target-name getters and setters throw
 * UnsupportedOperationException, so callers must check the unit's kind before asking for targets.
 * Its import summary names only the source.
 */
package app.utils.export;

import java.nio.file.Path;

import org.pmw.tinylog.Logger;

import app.utils.FileUtils;

public class OplogImportUnit extends DumpImportUnit {

    public OplogImportUnit(Path dumpRoot, String databaseName, Path path) {
        super(dumpRoot, databaseName, "", FileUtils.isZipped(path), false, path);
        Logger.debug("Found oplog entry at: " + getSource());
    }

    @Override
    public Path getDatabasePath() {
        throw new UnsupportedOperationException("oplog has no database path");
    }

    @Override
    public boolean isDatabase() {
        return false;
    }

    @Override
    public boolean isCollection() {
        return false;
    }

    @Override
    public boolean isSkipped() {
        return true;
    }

    @Override
    public String toString() {
        return "Oplog: " + getSource();
    }

    @Override
    public String getTargetCollectionName() {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public String getTargetDatabaseName() {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public void setTargetDatabaseName(String databaseName) {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public void setTargetCollectionName(String collectionName) {
        throw new UnsupportedOperationException("oplog entry");
    }

    @Override
    public void generateImportSummary(StringBuilder summary) {
        summary.append("Import oplog from '").append(getSource()).append("'\n");
    }
}
