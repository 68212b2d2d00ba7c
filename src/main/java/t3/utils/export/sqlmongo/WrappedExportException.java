/*
 * ExportException subtype that passes the message through unchanged, without a prefix.
 */
package t3.utils.export.sqlmongo;

public class WrappedExportException extends ExportException {

    public WrappedExportException(String message, Throwable cause) {
        super(message, cause);
    }

}
