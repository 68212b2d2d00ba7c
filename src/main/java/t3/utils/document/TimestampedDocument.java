package t3.utils.document;

import java.util.Date;

/**
 * A document that remembers when it was read, e.g. cached statistics.
 */
public class TimestampedDocument extends Document {
    private final Date timestamp = new Date();

    public Date getTimestamp() {
        return timestamp;
    }
}
