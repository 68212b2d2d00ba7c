package t3.utils.docsview;

/**
 * Extra items a view's context menu can offer besides its fixed actions.
 */
public enum MenuOption {
	COLLECTION_HIDE_EMBEDDED_FIELDS, COLLECTION_SHOW_EMBEDDED_FIELDS
}
