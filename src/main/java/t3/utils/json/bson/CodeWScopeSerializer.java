/*
 * Writes code with scope in shell form CodeWScope(code, scope), with the raw code on an indented
 * line and the scope written by the shared serializer.
 */
package t3.utils.json.bson;

import org.bson.types.CodeWScope;

import app.utils.ExportFieldMode;

class CodeWScopeSerializer extends ContainerSerializer {

    CodeWScopeSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final CodeWScope code = (CodeWScope) obj;
        // beginInline and endInline enclose all of the output, the same bracketing DBRefSerializer
        // uses, so they must stay paired around every path out of this method.
        this.beginInline();
        this.append(out, "CodeWScope(");
        this.newLine(out);
        this.increaseIndent();
        this.writeIndent(out);
        this.append(out, code.getCode());
        this.append(out, ", ");
        this.serializer.write(code.getScope(), out, ctx);
        this.newLine(out);
        this.decreaseIndent();
        this.writeIndent(out);
        this.append(out, ")");
        this.endInline();
    }
}
