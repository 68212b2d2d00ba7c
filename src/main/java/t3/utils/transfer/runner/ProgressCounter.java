package t3.utils.transfer.runner;

import t3.utils.mongo.transfer.target.ProgressListener;

/**
 * Internal class meant to track progress.
 *<p>
 *This class' only responsibility is to increase a total bytes-transferred
 *count with each bytes-transferred notification.
 */
class ProgressCounter implements ProgressListener {
    final TransferStats stats;
    final TransferTask owner;

    ProgressCounter(TransferTask owner, TransferStats stats) {
        this.owner = owner;
        this.stats = stats;
    }

    @Override
    public void addBytes(int numBytes) {
        // The stats object belongs to a single run, so the byte total starts at 0 for each run.
        stats.bytesTransferred = stats.bytesTransferred + numBytes;
    }

}
