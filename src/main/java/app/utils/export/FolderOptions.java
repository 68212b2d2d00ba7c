package app.utils.export;

/**
 * How a folder export names its files: DB/COLL.json, or DB.COLL.json side by side.
 */
public class FolderOptions {
    public boolean databaseFolders = true;
    public boolean overwriteFiles = true;
}
