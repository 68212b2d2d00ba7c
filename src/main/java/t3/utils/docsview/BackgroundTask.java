package t3.utils.docsview;

/**
 * A long task that a job runs on its own thread and polls for progress. A total of -2 means the
 * size is not known yet.
 */
public interface BackgroundTask extends Runnable {

    boolean hasStarted();

    boolean isFinished();

    void cancel();

    long getTotalCount();

    long getProgressCount();
}
