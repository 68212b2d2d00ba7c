package t3.utils.docsview;

/**
 * How a documents view shows its results.
 */
public enum ViewMode {
	TREE, TABLE, JSON
}
