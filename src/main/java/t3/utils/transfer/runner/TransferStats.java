/*
 * Mutable counters that TransferTask.run fills in and passes to the callbacks as a read-only
 * TransferResult.
 */
package t3.utils.transfer.runner;

class TransferStats implements TransferResult {
    String warning = "";
    int documentCount = 0;
    int bytesTransferred = 0;

    @Override
    public int getDocumentCount() {
        return documentCount;
    }

    @Override
    public int getBytesTransferred() {
        return bytesTransferred;
    }

    @Override
    public String getWarning() {
        return warning;
    }

}
