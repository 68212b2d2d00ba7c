/*
 * Writes seconds and increment unquoted, so time 5 and increment 1 give Timestamp(5, 1). The mode
 * is ignored.
 */
package t3.utils.json.bson;

import org.bson.types.BSONTimestamp;

import app.utils.ExportFieldMode;

/**
 * Shell form, Timestamp(seconds, increment).
 */
class TimestampSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final BSONTimestamp ts = (BSONTimestamp) obj;
        this.append(out, "Timestamp(" + ts.getTime() + ", " + ts.getInc() + ")");
    }
}
