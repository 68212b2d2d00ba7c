/*
 * Writes an ArrayField on one line as "[ a, b ]", following the same key rules as ArraySerializer
 * but with no line breaks or indentation.
 */
package t3.utils.json.bson;

import java.util.Iterator;

import app.utils.ExportFieldMode;
import t3.utils.document.ArrayField;
import t3.utils.document.DocumentChange;

class CompactArraySerializer extends ContainerSerializer {

    CompactArraySerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, ExportFieldMode ctx) {
        final ArrayField arr = (ArrayField) obj;

        // Full-path and value-only modes reset ctx to NONE so the mode is not passed on to the
        // elements. Otherwise the name is written unless the array is anonymous, and ctx flows on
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

        // With no elements the opening and closing pieces meet as "[  ]", with two spaces between
        // the brackets.
        this.append(out, "[ ");
        int i = 0;

        for (Iterator it = arr.getElements().iterator(); it.hasNext(); ++i) {
            // Every element must be a DocumentChange, since the cast fails on anything else.
            DocumentChange entry = (DocumentChange) it.next();
            if (i > 0) {
                this.append(out, ", ");
            }

            this.serializer.write(entry, out, ctx);
        }

        this.append(out, " ]");
    }
}
