package app.utils.export;

/**
 * The type an imported CSV column is converted to; AUTO guesses it from the text.
 */
public enum ConversionType {
    AUTO, STRING, INT32, INT64, DOUBLE, BOOLEAN, DATE, OBJECT_ID
}
