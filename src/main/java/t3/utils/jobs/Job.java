/*
 * Tracks one background task from start to end. start runs the task on a named thread, and the
 * task, or anyone holding the job, ends it with complete, fail or abort. Every ending goes through
 * finish, which acts only the first time: it sets the state, releases await and notifies the
 * whenDone listeners. Failures are logged and passed to the error handler before the state
 * changes. close cancels the task and closes the listener but sets no state itself.
 */
package t3.utils.jobs;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Function;

import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.ProgressMessage;
import t3.utils.docsview.BackgroundTask;
import t3.utils.docsview.Closeable;

/**
 * One entry of the job list: a titled background task with its detail lines, its last status
 * message and its outcome. Status and error go to the handlers given by whoever started it.
 */
public class Job implements Closeable {
    public enum State { CREATED, RUNNING, DONE, FAILED, CANCELED }

    private final Closeable listener;
    private final Function<String, Void> statusHandler;
    private final Consumer<Throwable> errorHandler;
    private final String title;
    private final int flags;
    private final List<String> details;
    /**
     * Counted down once, by finish; a count of zero is what isDone and await report.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final List<Consumer<Job>> doneListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile, because the job's thread writes these fields while other threads read them.
     */
    private volatile State state = State.CREATED;
    private volatile String status = "";
    private volatile Throwable error;
    private volatile BackgroundTask task;
    private Path outputFile;
    private final ProgressMessage progress = new ProgressMessage(true);

    Job(Closeable listener, Function<String, Void> statusHandler, Consumer<Throwable> errorHandler, String title, int flags, List<String> details) {
        this.listener = listener;
        this.statusHandler = statusHandler;
        this.errorHandler = errorHandler;
        this.title = title;
        this.flags = flags;
        this.details = details;
    }

    /**
     * Runs the task on its own thread; the task reports through setStatus, complete and fail.
     */
    public void start(BackgroundTask backgroundTask) {
        this.task = backgroundTask;
        state = State.RUNNING;
        new NamedThread(() -> {
            try {
                backgroundTask.run();
            } catch (Throwable t) {
                fail("Error", t);
            }
            // A task that returns without reporting an outcome is marked DONE. One that already
            // called complete, fail or abort keeps the state it set.
            if (state == State.RUNNING) complete(null);
        }, "Job: " + title).start();
    }

    public void setStatus(String message) {
        status = message;
        // A null message is stored but is not passed to the handler.
        if (statusHandler != null && message != null) statusHandler.apply(message);
    }

    public void complete(String message) {
        // complete(null) keeps the last status text.
        if (message != null) setStatus(message);
        finish(State.DONE);
    }

    public void abort() {
        setStatus("Canceled");
        finish(State.CANCELED);
    }

    public void fail(String message, Throwable t) {
        // After the job has ended, a later failure is ignored, so the first outcome and its status
        // stay.
        if (isDone()) return;
        Logger.warn(t, message);
        error = t;
        // For example, fail("Error", e) where e's message is "disk full" gives the status "Error:
        // disk full".
        status = message + ": " + (t == null ? "" : t.getMessage());
        if (errorHandler != null) errorHandler.accept(t);
        finish(State.FAILED);
    }

    private void finish(State end) {
        // The first ending wins. An abort after complete still changes the status text to
        // Canceled, but the state stays DONE and listeners are not notified again.
        if (isDone()) return;
        if (state == State.CREATED || state == State.RUNNING) state = end;
        done.countDown();
        // Listeners run on the thread that ended the job. A listener added after this point is
        // never called.
        doneListeners.forEach(l -> l.accept(this));
    }

    /** Called once with the job when it has ended, on the job's thread. */
    public void whenDone(Consumer<Job> listener) {
        doneListeners.add(listener);
    }

    /** Cancels the running task. */
    @Override
    public void close() {
        BackgroundTask t = task;
        // Cancelling is left to the task. The state changes only when the task reports through
        // abort, fail or complete, or when its run returns.
        if (t != null && !t.isFinished()) t.cancel();
        if (listener != null) listener.close();
    }

    /** Waits for the outcome; false on timeout. */
    public boolean await(long millis) throws InterruptedException {
        return done.await(millis, TimeUnit.MILLISECONDS);
    }

    public boolean isDone() {
        return done.getCount() == 0;
    }

    public String getProgressText() {
        BackgroundTask t = task;
        // Before start there is no task, so the progress text is empty.
        return t == null ? "" : progress.format(t.getProgressCount(), t.getTotalCount());
    }

    public State getState() { return state; }
    public String getStatus() { return status; }
    public Throwable getError() { return error; }
    public String getTitle() { return title; }
    public List<String> getDetails() { return details; }
    public int getFlags() { return flags; }
    public Path getOutputFile() { return outputFile; }

    public void setOutputFile(Path outputFile) {
        this.outputFile = outputFile;
    }
}
