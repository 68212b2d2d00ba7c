/*
 * Always writes the same fixed text. Neither the value nor the mode affects the output.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;

/**
 * $maxKey form.
 */
class MaxKeyJsonSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "{ \"$maxKey\" : 1 }");
    }
}
