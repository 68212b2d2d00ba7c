package app.veltavio;

/**
 * A failed SQL statement or query; unchecked, so row iteration can throw it.
 */
public class SqlExecutionException extends RuntimeException {

    public SqlExecutionException(String what, String sql, Throwable cause) {
        super(what + " failed: " + cause.getMessage() + "\n" + sql, cause);
    }

    public SqlExecutionException(String message, Throwable cause) {
        super(message, cause);
    }
}
