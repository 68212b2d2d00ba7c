/*
 * Writes an ArrayField as a multi-line bracketed list: an optional key first, then each element on
 * its own indented line. Each element goes back through the shared serializer, so its own type
 * decides its form.
 */
package t3.utils.json.bson;

import java.util.Iterator;

import app.utils.ExportFieldMode;
import t3.utils.document.ArrayField;
import t3.utils.document.DocumentChange;

class ArraySerializer extends ContainerSerializer {

    ArraySerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, ExportFieldMode ctx) {
        final ArrayField arr = (ArrayField) obj;

        // The mode decides the key: the full path, no key at all, or the bare name unless the
        // array is anonymous. The first two cases reset ctx to NONE, so that mode is not passed on
        // to the elements.
        if (ExportFieldMode.FIELD_WITH_FULL_PATHNAME == ctx) {
            this.serializer.write(arr.getFullPath(), out, ExportFieldMode.NONE);
            this.append(out, " : ");
            ctx = ExportFieldMode.NONE;
        } else if (ExportFieldMode.FIELD_VALUE_ONLY == ctx) {
            ctx = ExportFieldMode.NONE;
        } else if (!arr.isAnonymous()) {
            this.serializer.write(arr.getName(), out, ctx);
            this.append(out, " : ");
        }

        this.append(out, "[");
        this.newLine(out);
        this.increaseIndent();
        int i = 0;

        for (Iterator it = arr.getElements().iterator(); it.hasNext(); ++i) {
            // Every element must be a DocumentChange, since the cast fails on anything else.
            DocumentChange entry = (DocumentChange) it.next();
            // i counts the elements written so far, so the separator goes before every element but
            // the first and the list never ends in a trailing comma.
            if (i > 0) {
                this.append(out, ", ");
                this.newLine(out);
            }

            this.writeIndent(out);
            this.serializer.write(entry, out, ctx);
        }

        this.newLine(out);
        this.decreaseIndent();
        this.writeIndent(out);
        this.append(out, "]");
    }
}
