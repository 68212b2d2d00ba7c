/*
 * Record source backed by a DocumentReaderFromCsv; its iterator creates the reading thread and
 * stores it here.
 */
package t3.utils.transfer.source;

import java.io.IOException;

import app.utils.export.ContentSource;
import t3.utils.export.csv.DocumentReaderFromCsv;
import t3.utils.export.formatoptions.CsvOptions;

public class CsvSource implements RecordSource {
    final DocumentReaderFromCsv reader;

    Thread processingThread = null;

    public CsvSource(ContentSource source, CsvOptions options) throws IOException {
        this.reader = new DocumentReaderFromCsv(source, options);
    }

    @Override
    public long size() {
        return reader.getTotalSize();
    }

    @Override
    public void close() {
        // Interrupts a reader thread that is still running, for example one blocked on a full
        // queue, before the reader is closed.
        if (processingThread != null && processingThread.isAlive()) processingThread.interrupt();
        reader.close();
    }

    @Override
    public String getDisplayString() {
        return "CSV";
    }

    @Override
    public RecordIterator createIterator() {
        return new CsvRecordIterator(this);
    }
}
