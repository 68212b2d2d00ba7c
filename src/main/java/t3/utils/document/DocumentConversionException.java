package t3.utils.document;

import java.util.Map;

/**
 * Rows could not be turned into documents; the map tells the error of each field.
 */
public class DocumentConversionException extends RuntimeException {
    private final Map<String, String> rowErrors;

    public DocumentConversionException(String message, Map<String, String> rowErrors) {
        super(message);
        this.rowErrors = rowErrors;
    }

    public Map<String, String> getRowErrors() {
        return rowErrors;
    }
}
