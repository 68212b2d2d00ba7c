package t3.utils.docsview;

/**
 * A results view that shows its documents as a tree, a table or JSON text.
 */
public interface DocsView {

	void setViewMode(ViewMode mode);

	boolean isTreeMode();

	boolean isTableMode();

	boolean isJsonMode();
}
