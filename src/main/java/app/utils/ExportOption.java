package app.utils;

/**
 * Marks a value that can be chosen as an export option (format options, SQL column types).
 */
public interface ExportOption {
}
