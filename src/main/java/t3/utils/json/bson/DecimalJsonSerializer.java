package t3.utils.json.bson;

import app.utils.ExportFieldMode;

/**
 * $numberDecimal form, the digits quoted so that they are kept exactly.
 */
class DecimalJsonSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "{ \"$numberDecimal\" : \"" + obj + "\" }");
    }
}
