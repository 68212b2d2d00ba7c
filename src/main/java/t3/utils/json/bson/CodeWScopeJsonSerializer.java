/*
 * Writes code with scope as an extended JSON object: the code as an escaped string and the scope
 * written by the shared serializer. A new line and the current indent come before the closing
 * brace.
 */
package t3.utils.json.bson;

import org.bson.types.CodeWScope;

import app.utils.ExportFieldMode;
import t3.utils.escape.JsonEscaper;

class CodeWScopeJsonSerializer extends ContainerSerializer {

    CodeWScopeJsonSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final CodeWScope code = (CodeWScope) obj;
        this.append(out, "{ \"$code\" : \"");
        this.append(out, JsonEscaper.INSTANCE.escape(code.getCode()));
        this.append(out, "\" , \"$scope\" : ");
        this.serializer.write(code.getScope(), out, ctx);
        this.newLine(out);
        this.writeIndent(out);
        this.append(out, " }");
    }
}
