/*
 * Connects a DocumentFormatter to a DocumentSink. open opens the sink and writes the header. write
 * formats each document with a running zero-based index and adds its UTF-8 byte length to the
 * progress. flush writes the footer with the final count and flushes the sink, and close closes
 * it. The shared count makes the order open, writes, flush, close matter. Sink IOExceptions are
 * rethrown as TransferException with the original message.
 */
package t3.utils.transfer.documents.target;

import com.mongodb.DBObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import t3.utils.document.Document;
import t3.utils.mongo.transfer.TransferException;
import t3.utils.mongo.transfer.target.DocumentWriter;
import t3.utils.mongo.transfer.target.ProgressListener;
import t3.utils.transfer.documents.target.format.DocumentFormatter;
import t3.utils.transfer.documents.target.sink.DocumentSink;

/**
 * Writes each document as the formatter's text into the sink; the footer is written on flush.
 */
public class FormattedWriter implements DocumentWriter {
    private final DocumentFormatter formatter;
    private final DocumentSink sink;
    private long count;

    public FormattedWriter(DocumentFormatter formatter, DocumentSink sink) {
        this.formatter = formatter;
        this.sink = sink;
    }

    @Override
    public void open() {
        // Resetting here lets the writer be opened again for another run, with indexes starting at
        // 0.
        count = 0;
        try {
            sink.open();
            sink.write(formatter.header());
        } catch (IOException e) {
            throw new TransferException("Cannot open the target: " + e.getMessage(), e);
        }
    }

    @Override
    public void write(Document document, DBObject dbObject, ProgressListener progress) {
        // The post-increment passes 0 for the first document and leaves count equal to the number
        // written, which the footer receives.
        String text = formatter.format(document, dbObject, count++);
        send(text);
        // Progress counts UTF-8 bytes rather than characters, so "é" adds 2.
        progress.addBytes(text.getBytes(StandardCharsets.UTF_8).length);
    }

    @Override
    public void flush(ProgressListener progress) {
        send(formatter.footer(count));
        try {
            sink.flush();
        } catch (IOException e) {
            throw new TransferException("Cannot write the target: " + e.getMessage(), e);
        }
    }

    private void send(String text) {
        try {
            sink.write(text);
        } catch (IOException e) {
            throw new TransferException("Cannot write the target: " + e.getMessage(), e);
        }
    }

    @Override
    public void close() {
        try {
            sink.close();
        } catch (IOException e) {
            throw new TransferException("Cannot close the target: " + e.getMessage(), e);
        }
    }
}
