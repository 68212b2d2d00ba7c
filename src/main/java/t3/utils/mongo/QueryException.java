package t3.utils.mongo;

/**
 * A query that can't be built or run, e.g. a filter that is not valid JSON.
 */
public class QueryException extends Exception {

    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
