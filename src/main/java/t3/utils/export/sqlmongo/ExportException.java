/*
 * Unchecked base for export errors; the empty and omit subclasses prefix the message before
 * passing it up.
 */
package t3.utils.export.sqlmongo;

public class ExportException extends RuntimeException {

    public ExportException(String message, Throwable cause) {
        super(message, cause);
    }

}
