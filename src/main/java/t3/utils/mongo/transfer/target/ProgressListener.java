package t3.utils.mongo.transfer.target;

/**
 * Told how many bytes a writer has written.
 */
public interface ProgressListener {

    void addBytes(int numBytes);
}
