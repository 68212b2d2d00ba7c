package t3.utils.export.sqlmongo;

/**
 * Message is "Empty document, error: " followed by the given text.
 */
public class EmptyDocumentException extends ExportException {

    /**
     * cause1 is kept as the underlying throwable.
     */
    public EmptyDocumentException(String cause, Throwable cause1) {
        super("Empty document, error: " + cause, cause1);
    }

}
