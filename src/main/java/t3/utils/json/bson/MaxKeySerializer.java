/*
 * Always writes the bare word MaxKey. Neither the value nor the mode affects it.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;

/**
 * Shell form, MaxKey.
 */
class MaxKeySerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "MaxKey");
    }
}
