/*
 * Writes the value's toString inside NumberInt(...), so 42 becomes NumberInt(42). The mode is
 * ignored.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;

/**
 * Shell form, NumberInt(42).
 */
class IntegerSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "NumberInt(" + obj + ")");
    }
}
