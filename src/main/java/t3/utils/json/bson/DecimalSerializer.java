/*
 * Writes a value in shell form NumberDecimal("..."), quoting its toString text so a reader gets
 * the exact decimal string rather than a number literal.
 */
package t3.utils.json.bson;

import app.utils.ExportFieldMode;

class DecimalSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "NumberDecimal(\"");
        this.append(out, obj.toString());
        this.append(out, "\")");
    }
}
