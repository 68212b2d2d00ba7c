package t3.utils.docsview;

/**
 * What a copy puts on the clipboard.
 */
public enum CopyKind {
	VALUE, VALUE_AS_TEXT, FIELD
}
