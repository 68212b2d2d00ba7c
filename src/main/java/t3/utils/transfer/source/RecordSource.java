package t3.utils.transfer.source;

import java.util.function.Consumer;

/**
 * A source of records to be transferred.
 */
public interface RecordSource {

    /**
     * TransferTask calls this before size() and createIterator(); a source may do setup work here.
     */
    public default void setMessageConsumer(Consumer messageConsumer) {
        // optional empty default implementation, in case this source needs it
    }


    public long size();

    public RecordIterator createIterator();

    public void close();

    /**
     * A human-readable description of this source, used for display and in error messages.
     */
    public String getDisplayString();

}
