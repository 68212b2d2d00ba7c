package t3.utils.transfer.runner;

public interface TransferResult {

    /**
     * Returns the number of documents that were transferred.
     */
    int getDocumentCount();

    /**
     * Returns how many bytes were reported as transferred.
     *
     * @return the number of bytes transferred or 0 if none were reported
     */
    int getBytesTransferred();

    /**
     * TransferStats returns an empty string, not null, when no warning was recorded.
     */
    String getWarning();

}
