/*
 * Escapes a string one char at a time for a double-quoted JSON literal. Quote, backslash and the
 * common control chars get short escapes. Other chars below 0x20 and the two Unicode line and
 * paragraph separators get a u-escape with four hex digits.
 */
package t3.utils.escape;

/**
 * Escapes text for use inside a double-quoted JSON string.
 */
public enum JsonEscaper {
	INSTANCE;

	public String escape(String text) {
		StringBuilder sb = new StringBuilder(text.length() + 8);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					// U+2028 and U+2029 are escaped as well as the control chars; e.g. char 1 is
					// written as backslash, u, 0001.
					if (c < 0x20 || c == '\u2028' || c == '\u2029')
						sb.append(String.format("\\u%04x", (int) c));
					else
						sb.append(c);
			}
		}
		return sb.toString();
	}
}
