/*
 * Writes the JavaScript code text exactly as stored, with no quotes and no escaping.
 */
package t3.utils.json.bson;

import org.bson.types.Code;

import app.utils.ExportFieldMode;

class CodeSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final Code code = (Code) obj;
        this.append(out, code.getCode());
    }
}
