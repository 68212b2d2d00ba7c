package app.utils;

/**
 * State of a tri-state check box: checked, unchecked, or partly checked (some children).
 */
public enum CheckState {
	TRUE, FALSE, MIDDLE;

	public static CheckState fromBoolean(boolean checked) {
		return checked ? TRUE : FALSE;
	}
}
