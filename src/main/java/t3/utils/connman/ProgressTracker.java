package t3.utils.connman;

/**
 * Receives the steps of a running connect. Calls may come from any thread.
 */
public interface ProgressTracker {

    void step(String message);

    /**
     * The connect is over; error is null when it succeeded.
     */
    void finished(Throwable error);
}
