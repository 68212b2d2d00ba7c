/*
 * Writes code as a quoted string, passing the text through JsonEscaper first, unlike
 * CodeSerializer, which writes it raw.
 */
package t3.utils.json.bson;

import org.bson.types.Code;

import app.utils.ExportFieldMode;
import t3.utils.escape.JsonEscaper;

class EscapedCodeSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final Code code = (Code) obj;
        this.append(out, "\"");
        this.append(out, JsonEscaper.INSTANCE.escape(code.getCode()));
        this.append(out, "\"");
    }
}
