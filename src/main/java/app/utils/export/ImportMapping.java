package app.utils.export;

import com.google.common.base.Strings;

import app.utils.CheckState;

/**
 * Maps a data source onto its import target (i.e. Database / Collection).
 */
class ImportMapping implements TargetedImportUnit {

    /**
     * Name of the source database
     */
    private final String databaseName;

    /**
     * Name of the source collection.
     * <p>
     * If it is null or empty, this mapping is for an entire database.
     */
    private final String collectionName;


    /**
     * Name of the target collection
     */
    private String targetCollectionName;

    /**
     * Name of the target database
     */
    private String targetDatabaseName;


    /**
     * The data source of this import mapping
     */
    protected final DataSource source;

    /**
     * State as set in the GUI
     */
    private CheckState state = CheckState.TRUE;

    /**
     * A null or empty collection name makes this a whole-database mapping.
     */
    public ImportMapping(String databaseName, String collectionName, DataSource source) {
        this.databaseName = databaseName;
        this.collectionName = collectionName;
        this.source = source;

        // Targets default to the source names
        this.targetDatabaseName = databaseName;
        this.targetCollectionName = collectionName;
    }

    public CheckState getState() {
        return state;
    }

    /**
     * Sets the state according to a boolean.
     */
    public void setStateFromBoolean(Boolean b) {
        state = CheckState.fromBoolean(b);
    }


    public void setState(CheckState state) {
        this.state = state;
    }

    /**
     * Also requires a non-empty database name, so a mapping with neither name counts as neither a
     * database nor a collection.
     */
    public boolean isDatabase() {
        return !isCollection() && !Strings.isNullOrEmpty(getDatabaseName());
    }

    public boolean isCollection() {
        return !Strings.isNullOrEmpty(getCollectionName());
    }

    /**
     *
     * @return true when this import mapping won't be imported.
     */
    public boolean isSkipped()
    {
        // Returns false in this class, so no mapping here is skipped.
        return false;
    }

    @Override
    public DataSource getSource() {
        return source;
    }

    @Override
    public String getTargetCollectionName() {
        return targetCollectionName;
    }

    @Override
    public String getTargetDatabaseName() {
        return targetDatabaseName;
    }

    public void setTargetDatabaseName(String databaseName) {
        // Null is stored as an empty string, unlike the collection setter, which keeps null.
        this.targetDatabaseName = Strings.nullToEmpty(databaseName);
    }

    public void setTargetCollectionName(String targetCollectionName) {
        this.targetCollectionName = targetCollectionName;
    }

    @Override
    public String toString(){
        // Collection mappings show only the collection name, without the database.
        return isDatabase() ? getDatabaseName() : getCollectionName();
    }

    public boolean isZipped() {
        // Returns false in this class.
        return false;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public String getCollectionName() {
        return collectionName;
    }

    @Override
    public void generateImportSummary(StringBuilder sb) {
        // The source writes its own lines first. This adds the target, e.g. "into collection
        // 'shop.orders'" after two tabs. The closing quote and newline are appended even for a
        // mapping that is neither kind.
        getSource().generateImportSummary(sb);
        if (this.isCollection()) {
            sb.append("\t\tinto collection '")
                    .append(this.getTargetDatabaseName())
                    .append(".").append(this.getTargetCollectionName());
        } else if (this.isDatabase()) {
            sb.append("\t\tinto database '")
                    .append(this.getTargetDatabaseName());
        }
        sb.append("'\n");
    }
}
