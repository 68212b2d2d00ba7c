package t3.utils.transfer.documents.target.sink;

import java.io.IOException;

/**
 * Where formatted text goes: opened once, written in pieces, flushed at the end, then closed.
 */
public interface DocumentSink {

    void open() throws IOException;

    void write(String text) throws IOException;

    void flush() throws IOException;

    void close() throws IOException;
}
