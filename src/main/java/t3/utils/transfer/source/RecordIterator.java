package t3.utils.transfer.source;

import org.apache.commons.math3.util.Pair;

public interface RecordIterator {
    public boolean hasNextRecord();

    /**
     * Returns the next record as a document paired with a DBObject to be consumed by server APIs that only understand DBObjects.
     */
    public Pair nextRecord();

    /**
     * Units are source-specific (documents, bytes or characters) and are shown against size().
     */
    public long getProcessedCount();
}
