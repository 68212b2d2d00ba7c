package t3.utils.mongo.json.settings;

/**
 * How binary data is written. PORTABLE writes it in full inside the text.
 */
public enum OutputMode {
    PORTABLE
}
