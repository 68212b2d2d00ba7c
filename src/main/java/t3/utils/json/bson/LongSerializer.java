/*
 * Writes the value's toString inside NumberLong(...), so 42 becomes NumberLong(42). The mode is
 * ignored.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;

/**
 * Shell form, NumberLong(42).
 */
class LongSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "NumberLong(" + obj + ")");
    }
}
