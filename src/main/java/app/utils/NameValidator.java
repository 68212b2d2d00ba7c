package app.utils;

import java.nio.charset.StandardCharsets;

/**
 * MongoDB's naming rules for databases, collections and their namespace "db.collection".
 */
public final class NameValidator {

	/** Characters a database name may not hold on any platform MongoDB runs on. */
	private static final String DB_FORBIDDEN = "/\\. \"$*<>:|?\0";
	private static final int MAX_DB_NAME_BYTES = 63;
	private static final int MAX_NAMESPACE_BYTES = 255;

	private NameValidator() {
	}

	/** Non-empty, under 64 bytes, and none of / \ . space " $ * < > : | ? or NUL. */
	public static boolean isValidDatabaseName(String name) {
		if (name == null || name.isEmpty() || bytes(name) > MAX_DB_NAME_BYTES)
			return false;
		for (char c : name.toCharArray()) {
			if (DB_FORBIDDEN.indexOf(c) >= 0)
				return false;
		}
		return true;
	}

	/** Non-empty, no $ or NUL, and not in the reserved "system." prefix. */
	public static boolean isValidCollectionName(String name) {
		return name != null && !name.isEmpty() && name.indexOf('$') < 0 && name.indexOf('\0') < 0
				&& !name.startsWith("system.");
	}

	/** Both names valid and "db.collection" no longer than 255 bytes. */
	public static boolean isValidNamespace(String database, String collection) {
		return isValidDatabaseName(database) && isValidCollectionName(collection)
				&& bytes(database + "." + collection) <= MAX_NAMESPACE_BYTES;
	}

	private static int bytes(String s) {
		return s.getBytes(StandardCharsets.UTF_8).length;
	}
}
