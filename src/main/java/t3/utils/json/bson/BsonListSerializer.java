/*
 * Writes a driver BSON list as a bracketed multi-line list with one indented element per line,
 * each dispatched through the shared serializer by its runtime type.
 */
package t3.utils.json.bson;

import java.util.Iterator;

import org.bson.types.BasicBSONList;

import app.utils.ExportFieldMode;

class BsonListSerializer extends ContainerSerializer {

    BsonListSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, ExportFieldMode ctx) {
        final BasicBSONList arr = (BasicBSONList) obj;
        // An empty list takes the one-line form "[ ]" and skips the indent changes entirely.
        if (arr.isEmpty()) {
            this.append(out, "[ ]");
        } else {
            this.append(out, "[");
            this.newLine(out);
            this.increaseIndent();
            int i = 0;

            for (Iterator it = arr.iterator(); it.hasNext(); ++i) {
                Object entry = it.next();
                if (i > 0) {
                    this.append(out, ", ");
                    this.newLine(out);
                }

                this.writeIndent(out);
                // Elements receive ctx unchanged, and unlike ArraySerializer this list writes no
                // key of its own.
                this.serializer.write(entry, out, ctx);
            }

            this.newLine(out);
            this.decreaseIndent();
            this.writeIndent(out);
            this.append(out, "]");
        }
    }
}
