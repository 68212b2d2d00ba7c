package app.utils.export;

/**
 * What a collection target does with a document whose _id is already in the collection.
 */
public enum InsertionMode {
    OVERWRITE_EXISTING("Overwrite: replace documents that have the same _id"),
    SKIP_EXISTING("Insert: skip documents whose _id already exists"),
    MERGE_EXISTING("Merge: add the fields to documents that have the same _id"),
    ABORT_ON_DUPLICATE("Abort: stop at the first document whose _id already exists");

    private final String description;

    InsertionMode(String description) {
        this.description = description;
    }

    public String toLongDescription() {
        return description;
    }
}
