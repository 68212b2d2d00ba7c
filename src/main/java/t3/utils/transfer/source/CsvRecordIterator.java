/*
 * Turns a push-style CSV reader into pull-style iteration. The first hasNextRecord or nextRecord
 * call starts a background thread that runs the reader, feeds each document through
 * CsvRecordListener into a bounded queue, and finishes with an end marker. The caller takes one
 * item at a time into pending. An error raised on the reader thread is stored in failure and
 * rethrown as a TransferException on the caller's thread.
 */
package t3.utils.transfer.source;

import com.mongodb.DBObject;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.math3.util.Pair;

import app.utils.NamedThread;
import t3.utils.document.Document;
import t3.utils.export.csv.CsvRecordConsumer;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.transfer.TransferException;

class CsvRecordIterator implements RecordIterator {
    final CsvSource source;

    /**
     * With capacity 10, put blocks once ten items wait, so the reader thread can run at most ten
     * documents ahead of the writer.
     */
    final BlockingQueue queue;
    /**
     * Holds the item that hasNextRecord took until nextRecord consumes it; null means the next
     * take is due, so repeated hasNextRecord calls don't skip items.
     */
    private QueueItem pending;

    private boolean started;
    private volatile Exception failure;
    private AtomicLong recordCount;
    private final CsvRecordConsumer listener;

    CsvRecordIterator(CsvSource source) {
        this.source = source;

        queue = new ArrayBlockingQueue<>(10);
        pending = null;

        started = false;
        failure = null;

        recordCount = new AtomicLong(0);
        listener = new CsvRecordListener(this);
    }

    private void startProcessing() {
        started = true;
        // The thread is stored on the source so that CsvSource.close can interrupt it while it is
        // still running.
        source.processingThread = new NamedThread(() -> {
            try {
                source.reader.init();
                source.reader.processAllRecords(listener);

            } catch (Exception error) {
                failure = error;
            }

            // The end marker is queued even after a reader failure, so a caller blocked in take
            // wakes up and then sees failure.
            try {
                queue.put(QueueItem.endMarker());
            } catch (InterruptedException e) {
                failure = e;
            }
        }, CsvSource.class.getSimpleName() + " - call DocumentReaderFromCsv.processAllRecords");

        source.processingThread.start();
    }

    @Override
    public boolean hasNextRecord() {
        if(!started)
            startProcessing();
        if(pending == null) {
            // take the next item only if the previous one has been consumed
            try {
                pending = (QueueItem)queue.take();
            } catch (InterruptedException e) {
                failure = e;
            }
        }

        if(failure != null)
            throw new TransferException(failure);

        return !pending.endOfStream;
    }

    @Override
    public Pair nextRecord() {
        if(!started)
            startProcessing();

        // Relies on hasNextRecord having filled pending first.
        Document doc = pending.document;
        pending = null;
        DBObject dbo = DocumentConverter.toDBObject(doc);
        if(failure != null)
            throw new TransferException(failure);

        recordCount.incrementAndGet();
        return new Pair(doc, dbo);
    }

    @Override
    public long getProcessedCount() {
        // Progress is the reader's byte count, not recordCount.
        return source.reader.getBytesRead();
    }
}
