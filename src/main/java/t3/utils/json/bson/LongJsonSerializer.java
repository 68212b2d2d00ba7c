/*
 * Writes the value's toString quoted inside $numberLong, so 42 becomes { "$numberLong" : "42" }.
 * The mode is ignored.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;

/**
 * $numberLong form, the digits quoted.
 */
class LongJsonSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "{ \"$numberLong\" : \"" + obj + "\" }");
    }
}
