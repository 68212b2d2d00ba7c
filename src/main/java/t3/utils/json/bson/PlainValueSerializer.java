package t3.utils.json.bson;

import app.utils.ExportFieldMode;

/**
 * The value as its own text, e.g. true or 42.
 */
class PlainValueSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, String.valueOf(obj));
    }
}
