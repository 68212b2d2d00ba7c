package t3.utils.export.sqlmongo;

/**
 * Message is "Omit document, error: " followed by the given text.
 */
public class OmitDocumentException extends ExportException {

    /**
     * cause is kept as the underlying throwable.
     */
    public OmitDocumentException(String message, Throwable cause) {
        super("Omit document, error: " + message, cause);
    }

}
