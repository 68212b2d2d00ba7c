package t3.utils.transfer.runner;

/**
 * Receives status and outcome notifications from a TransferTask; run calls them on its own thread.
 */
public interface TransferCallbacks {

    /**
     * Called when a message needs to be communicated to some user interface.
     */
    default void onMessage(String message) {
        // empty default implementation so clients only need to implement it when needed
    }

    /**
     * Called when the current process ended in error. Stats of the operation are also returned.
     */
    void onError(TransferResult transferResult, Throwable error);

    /**
     * Convenience implementation of the previous method that converts the message to an Exception and calls
     * that version instead.
     */
    default void onError(TransferResult transferResult, String message) {
        // The created Exception carries only the message, with no cause.
        onError(transferResult, new Exception(message));
    }

    /**
     * Called when the current process is successfully completed. Stats of the operation are also returned.
     */
    void onCompleted(TransferResult transferResult);

    /**
     * Called when the current process is aborted. Stats of the operation are also returned.
     */
    void onAborted(TransferResult transferResult);

    /**
     * Shared sentinel instance; TransferTask detects "no callbacks set" by identity with this
     * value.
     */
    TransferCallbacks NO_OP = new NoOpCallbacks();

}
