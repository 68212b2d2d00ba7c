/*
 * Takes the text out of the Symbol, escapes it with JsonEscaper and writes it quoted inside
 * $symbol. A value of any other type fails the cast.
 */
package t3.utils.json.bson;

import org.bson.types.Symbol;

import app.utils.ExportFieldMode;
import t3.utils.escape.JsonEscaper;

/**
 * $symbol form.
 */
class SymbolJsonSerializer extends BaseSerializer {

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.append(out, "{ \"$symbol\" : \"" + JsonEscaper.INSTANCE.escape(((Symbol) obj).getSymbol()) + "\" }");
    }
}
