package t3.utils.docsview;

/**
 * A results view. Views that show their documents in one way only keep the tree mode; a view
 * that can switch between tree, table and JSON overrides the mode methods.
 */
public interface DocsView {

	boolean isReadOnly();

	default void setViewMode(ViewMode mode) {
	}

	default boolean isTreeMode() {
		return true;
	}

	default boolean isTableMode() {
		return false;
	}

	default boolean isJsonMode() {
		return false;
	}

	/** Shows the documents without the view's filter; a view without one has nothing to clear. */
	default void clearFilter() {
	}
}
