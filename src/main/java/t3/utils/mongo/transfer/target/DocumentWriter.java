package t3.utils.mongo.transfer.target;

import com.mongodb.DBObject;

import t3.utils.document.Document;

/**
 * The receiving end of a transfer. TransferTask opens it, writes each record (the document may be
 * null when the source passes only the raw DBObject), flushes once and closes it.
 */
public interface DocumentWriter {

    void open();

    void write(Document document, DBObject dbObject, ProgressListener progress);

    void flush(ProgressListener progress);

    void close();

    /**
     * A warning for the user once the transfer has ended, or null.
     */
    default String getWarning() {
        return null;
    }
}
