package t3.utils.transfer.runner;

import com.mongodb.DBObject;
import com.mongodb.MongoInterruptedException;

import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.pmw.tinylog.Logger;

import app.utils.FormatUtils;
import t3.utils.docsview.BackgroundTask;
import t3.utils.document.Document;
import t3.utils.mongo.transfer.TransferException;
import t3.utils.transfer.source.RecordIterator;
import t3.utils.transfer.source.RecordSource;
import t3.utils.mongo.transfer.target.DocumentWriter;
import t3.utils.mongo.transfer.target.ProgressListener;

/**
 * Runs one transfer on the calling thread: every record from the source is written to the target.
 * The outcome goes to callbacks as onError, or else as onAborted or onCompleted. A failure in
 * dispose adds an onError call.
 */
public class TransferTask implements BackgroundTask {
    protected TransferCallbacks callbacks;

    protected final RecordSource source;
    protected final DocumentWriter target;

    // flags used to track progress
    private volatile long estimatedSize = -2;       // -2 until the source reports its size
    private volatile long processedCount = 0;
    private volatile boolean started = false;
    private volatile boolean finished = false;

    /**
     * While true, the transfer loop keeps running.
     * When set to false, then the main "looping" part of the thread will abort.
     * This is how {@link #cancel()} is implemented.
     */
    private volatile boolean keepRunning = true;

    /**
     * If the label isn't null or empty, then this will be used as the task label instead.
     */
    private final String label;


    public TransferTask(RecordSource source, DocumentWriter target) {
        this(null, source, target);
    }

    /**
     * @param source a {@link RecordSource} supplying the data to write
     * @param target a {@link DocumentWriter} instance responsible for writing the source data to a target
     * @param label a label describing the source, or null to use the source's display string
     */
    public TransferTask(String label, RecordSource source, DocumentWriter target) {
        this.source = source;
        this.target = target;
        this.label = label;

        // Initially install no-op callbacks until a client provides its own
        callbacks = TransferCallbacks.NO_OP;
    }

    private String describeSource() {
        if (!FormatUtils.isNullOrEmpty(label))
            return label;
        else
            return source.getDisplayString();
    }

    // -------------------------------------
    // -- RUNNER PART FOLLOWS
    // -------------------------------------

    @Override
    public final void run() {
        // Stats are created fresh for each run and are what every callback receives.
        TransferStats stats = new TransferStats();
        boolean aborted = false;

        started = true;
        finished = false;

        try {
            ProgressListener progressListener = new ProgressCounter(this, stats);

            // This must precede size(): SqlQuerySource runs its query here, and its size() throws
            // until then.
            source.setMessageConsumer((Consumer<String>) callbacks::onMessage);
            estimatedSize = source.size();
            // The target is opened before beforeTransfer, so subclasses can act on it there.
            target.open();
            beforeTransfer();

            callbacks.onMessage("Transferring documents...");

            RecordIterator iterator = source.createIterator();
            while (iterator.hasNextRecord()) {
                // Cancellation is checked once per record, after hasNextRecord; a read that is
                // blocking is not cut short by cancel().
                if (Thread.currentThread().isInterrupted() || !keepRunning) {
                    aborted = true;
                    break;
                }

                Pair<Document, DBObject> record = iterator.nextRecord();
                target.write(record.getFirst(), record.getSecond(), progressListener);

                stats.documentCount++;
                // Units depend on the source: documents for collection and cursor sources, bytes
                // read for CSV, character position for JSON.
                processedCount = iterator.getProcessedCount();
            }

            // Flush also runs after the loop breaks on cancel; only an exception skips it.
            target.flush(progressListener);

        } catch (MongoInterruptedException e) {
            // Want to abort, that's OK
            aborted = true;
        } catch (TransferException e) {
            // An interrupt anywhere in the cause chain counts as an abort, not an error.
            if (isInterruption(e)) {
                // Want to abort, that's OK
                aborted = true;
            } else {
                callbacks.onError(stats, new Exception("[" + describeSource() + "] :\n" + e.getMessage(), e));
                // Returning skips onAborted and onCompleted, but the finally block still disposes.
                return;
            }
        } catch (Throwable e) {
            Logger.error(e, "Unexpected error: " + e);

            callbacks.onError(stats, new Exception("[" + describeSource() + "] :\n" + e.getMessage(), e));
            return;
        } finally {
            // Set on every path, including errors and aborts.
            finished = true;

            try {
                dispose();
            } catch (Exception e) {
                Logger.warn(e);
                callbacks.onError(stats, new Exception("[" + describeSource() + "] :\n" + e.getMessage(), e));
            }
        }

        if (aborted) callbacks.onAborted(stats);
        else {
            String warning = target.getWarning();
            if (warning != null) stats.warning = warning;
            callbacks.onCompleted(stats);
        }
    }

    protected void beforeTransfer() {
        // empty implementation to be optionally overridden by implementations
    }

    /**
     * The target is closed before the source; the source is closed even if closing the target fails.
     */
    protected void dispose() {
        try {
            target.close();
        } finally {
            source.close();
        }
    }

    private static boolean isInterruption(Throwable throwable) {
        while (throwable != null) {
            if (throwable instanceof InterruptedException || throwable instanceof MongoInterruptedException) {
                return true;
            }
            throwable = throwable.getCause();
        }
        return false;
    }

    // --------------------------------------
    // BEGIN FEATURE IMPLEMENTATIONS
    // --------------------------------------

    public void setCallbacks(TransferCallbacks callbacks) {
        // Callbacks can be set only once; NO_OP is compared by identity to tell whether they were
        // set.
        if (this.callbacks != TransferCallbacks.NO_OP)
            throw new IllegalStateException("Callbacks for this importer/exporter have been set already");
        this.callbacks = callbacks;
    }

    /**
     * Returns true once the task has started executing.
     */
    @Override
    public boolean hasStarted() {
        return started;
    }

    /**
     * Returns true if the task has finished executing. Because a task is "finished" after "canceling", also use
     * {@link #hasStarted()} if you want to know whether the task ran (for however short a time) and should have displayed
     * stats.
     */
    @Override
    public boolean isFinished() {
        return finished;
    }

    @Override
    public void cancel() {
        // Only clears the flag; the loop sees it before reading its next record.
        keepRunning = false;
    }

    @Override
    public long getTotalCount() {
        return estimatedSize;
    }

    @Override
    public long getProgressCount() {
        return processedCount;
    }

}
