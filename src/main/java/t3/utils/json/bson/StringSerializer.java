/*
 * Quotes the value's toString after JsonEscaper escapes it. The mode is ignored, and a null value
 * throws NullPointerException at toString.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;
import t3.utils.escape.JsonEscaper;

/**
 * A quoted, escaped JSON string.
 */
class StringSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "\"" + JsonEscaper.INSTANCE.escape(obj.toString()) + "\"");
    }
}
