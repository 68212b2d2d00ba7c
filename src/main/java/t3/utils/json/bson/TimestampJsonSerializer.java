/*
 * Writes seconds and increment as unquoted numbers, so time 5 and increment 1 give { "$timestamp"
 * : { "t" : 5, "i" : 1 } }.
 */
package t3.utils.json.bson;

import org.bson.types.BSONTimestamp;

import app.utils.ExportFieldMode;

/**
 * $timestamp form with seconds t and increment i.
 */
class TimestampJsonSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final BSONTimestamp ts = (BSONTimestamp) obj;
        this.append(out, "{ \"$timestamp\" : { \"t\" : " + ts.getTime() + ", \"i\" : " + ts.getInc() + " } }");
    }
}
