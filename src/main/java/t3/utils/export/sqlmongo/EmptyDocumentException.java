package t3.utils.export.sqlmongo;

/**
 * Message is "Empty document, error: " followed by the given text.
 */
public class EmptyDocumentException extends ExportException {

    /**
     * cause is kept as the underlying throwable.
     */
    public EmptyDocumentException(String message, Throwable cause) {
        super("Empty document, error: " + message, cause);
    }

}
