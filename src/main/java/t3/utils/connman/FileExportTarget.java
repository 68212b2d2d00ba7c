package t3.utils.connman;

/**
 * Something opened for a transfer that is closed when done.
 */
public interface FileExportTarget extends AutoCloseable {

    boolean isClosed();

    @Override
    void close() throws Exception;
}
