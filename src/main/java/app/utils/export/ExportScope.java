/*
 * Lists what an export can cover. Each scope has a label, which the format page's scope combo
 * shows, and a flag set only for the whole collection, the selected documents and the current
 * query result.
 */
package app.utils.export;

/**
 * What an export takes from the source. The single-collection scopes write one file.
 */
public enum ExportScope {
    SERVER("The whole server", false),
    DATABASES("Databases", false),
    SINGLE_COLLECTION("The whole collection", true),
    COLLECTIONS_FROM_DIFFERENT_DATABASES("Collections of several databases", false),
    MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE("Collections of one database", false),
    SELECTED_DOCUMENTS("The selected documents", true),
    CURRENT_QUERY_RESULT("The documents of the current query", true);

    /**
     * True only for SINGLE_COLLECTION, SELECTED_DOCUMENTS and CURRENT_QUERY_RESULT.
     */
    public final boolean isSingleCollection;
    private final String label;

    ExportScope(String label, boolean isSingleCollection) {
        this.label = label;
        this.isSingleCollection = isSingleCollection;
    }

    public String getLabel() {
        return label;
    }
}
