package t3.utils.docsview;

/**
 * Something open that the user or the program can close: a view, or a running job (closing it
 * cancels its task).
 */
public interface Closeable {

    void close();
}
