package t3.utils.transfer.runner;

import t3.utils.mongo.transfer.target.ProgressListener;

/**
 * Internal class meant to track progress.
 *<p>
 *This class' only responsibility is to increase a total bytes-transferred
 *count with each bytes-transferred notification.
 */
class ProgressCounter implements ProgressListener {
    final TransferStats state;
    final TransferTask owner;

    ProgressCounter(TransferTask owner, TransferStats state) {
        this.owner = owner;
        this.state = state;
    }

    @Override
    public void addBytes(int numBytes) {
        // The stats object belongs to a single run, so the byte total starts at 0 for each run.
        state.bytesTransferred = state.bytesTransferred + numBytes;
    }

}
