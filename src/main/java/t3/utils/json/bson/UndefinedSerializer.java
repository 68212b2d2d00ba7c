/*
 * Writes an undefined value in extended JSON form, as an object holding "$undefined" set to true.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;

class UndefinedSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        append(out, "{ \"$undefined\" : true }");
    }
}
