package app.utils;

/**
 * State of a tri-state check box: unchecked, partly checked (some children) or checked. Sorting
 * in reverse order puts checked items first.
 */
public enum CheckState {
	FALSE, MIDDLE, TRUE;

	/** null, "neither", gives MIDDLE. */
	public static CheckState fromBoolean(Boolean checked) {
		return checked == null ? MIDDLE : checked ? TRUE : FALSE;
	}
}
