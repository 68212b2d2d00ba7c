package app.utils;

/**
 * Features that only a full licence opens (see AppState.checkFeature).
 */
public enum ActivationFeature {

	ENTERPRISE_URI("Connections that need the enterprise licence"),
	SQL_IMPORT("Import from a SQL table"),
	ORACLE_DB("Connecting to Oracle Database");

	private final String displayName;

	ActivationFeature(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}
}
