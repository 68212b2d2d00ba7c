/*
 * Writes the value's toString quoted inside $numberInt, so 42 becomes { "$numberInt" : "42" }. The
 * mode is ignored.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;

/**
 * $numberInt form, the digits quoted.
 */
class IntegerJsonSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "{ \"$numberInt\" : \"" + obj + "\" }");
    }
}
