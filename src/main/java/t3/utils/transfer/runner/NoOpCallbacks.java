package t3.utils.transfer.runner;

/**
 * Implementation of {@link TransferCallbacks} that performs no actions whatsoever.
 */
final class NoOpCallbacks implements TransferCallbacks {

    /**
     * Errors are dropped, so a task run without setCallbacks reports no failure anywhere.
     */
    @Override
    public void onError(TransferResult transferResult, Throwable error) {
        // empty implementation
    }

    @Override
    public void onCompleted(TransferResult transferResult) {
        // empty implementation
    }

    @Override
    public void onAborted(TransferResult transferResult) {
        // empty implementation
    }
}
