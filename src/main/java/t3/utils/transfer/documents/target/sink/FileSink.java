/*
 * Writes formatted text to a file through a buffered UTF-8 writer created in open;
 * newBufferedWriter creates the file or truncates an existing one. close may run before open or
 * more than once, because it checks the writer and then clears it.
 */
package t3.utils.transfer.documents.target.sink;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Writes the text to a file in UTF-8, replacing what the file held.
 */
public class FileSink implements DocumentSink {
    private final String path;
    private Writer writer;

    public FileSink(String path) {
        this.path = path;
    }

    @Override
    public void open() throws IOException {
        // The writer buffers, so text reaches the file only on flush or close.
        writer = Files.newBufferedWriter(Paths.get(path), StandardCharsets.UTF_8);
    }

    @Override
    public void write(String text) throws IOException {
        writer.write(text);
    }

    @Override
    public void flush() throws IOException {
        writer.flush();
    }

    @Override
    public void close() throws IOException {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }
}
