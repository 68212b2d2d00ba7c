package app.utils;

/**
 * What content to export for a field.
 */
public enum ExportFieldMode {
	/** Emit no field or value information */
	NONE,
	
	/** Emit field name and value */
	FIELD_WITH_FULL_PATHNAME,
	
	/** Emit value only */	
	FIELD_VALUE_ONLY,
	
	/** Emit fields, leaving out the contents of binary blobs */
	CUT_OFF_BINARY_BLOBS,

	/** Emit sort field */
	SORT_CLAUSE;
}
