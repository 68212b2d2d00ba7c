package t3.utils.export.sqlmongo;

/**
 * Message is "Omit document, error: " followed by the given text.
 */
public class OmitDocumentException extends ExportException {

    /**
     * cause1 is kept as the underlying throwable.
     */
    public OmitDocumentException(String cause, Throwable cause1) {
        super("Omit document, error: " + cause, cause1);
    }

}
