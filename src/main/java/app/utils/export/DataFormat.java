/*
 * Each format is flagged as BSON or JSON, and no format is both; CSV, SQL, SQL_LIVE_TABLE and
 * COLLECTION are neither.
 */
package app.utils.export;

/**
 * The formats of import and export.
 */
public enum DataFormat {
	JSON_MONGO_SHELL(false, true),
	JSON_MONGOEXPORT(false, true),
	CSV(false, false),
	SQL(false, false),
	SQL_LIVE_TABLE(false, false),
	BSON_ARCHIVE(true, false),
	BSON_FOLDER(true, false),
	COLLECTION(false, false);

	public final boolean isBson;
	public final boolean isJson;

	DataFormat(boolean isBson, boolean isJson) {
		this.isBson = isBson;
		this.isJson = isJson;
	}
}
