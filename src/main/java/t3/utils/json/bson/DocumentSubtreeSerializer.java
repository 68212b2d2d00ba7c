/*
 * Writes a document or sub-document over several lines. write chooses the mode passed to the
 * fields, and writeFields puts each field on its own indented line through the registry. The
 * indent is raised before the fields and lowered before the closing brace, so each nested level is
 * one step deeper and its brace lines up with the line that opened it.
 */
package t3.utils.json.bson;

import java.util.Collection;

import app.utils.ExportFieldMode;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;

/**
 * Multi-line document: its key (none for a top-level document), then one field per line. An
 * empty one is "{ }".
 */
class DocumentSubtreeSerializer extends ContainerSerializer {

    DocumentSubtreeSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final DocumentChange node = (DocumentChange) obj;
        // A Document is written without a key. The only change made to the caller's mode here is
        // that FIELD_VALUE_ONLY becomes NONE.
        if (node instanceof Document) {
            // a top-level document has no key
            this.writeFields(node, out, ctx == ExportFieldMode.FIELD_VALUE_ONLY ? ExportFieldMode.NONE : ctx);
        } else {
            // The fields get the mode returned by writeKey, not the caller's own mode.
            this.writeFields(node, out, this.writeKey(node, out, ctx));
        }
    }

    protected void writeFields(final DocumentChange node, final StringBuilder out, final ExportFieldMode ctx) {
        final Collection<DocumentChange> fields = node.getChildren();
        // Returns before the indent is touched, so an empty node leaves the indent level as it
        // was.
        if (fields.isEmpty()) {
            this.append(out, "{ }");
            return;
        }
        this.append(out, "{");
        this.newLine(out);
        this.increaseIndent();
        int i = 0;
        for (DocumentChange field : fields) {
            // The comma is appended before the line break, so it ends the previous field's line
            // rather than starting the next one.
            if (i++ > 0) {
                this.append(out, ", ");
                this.newLine(out);
            }
            this.writeIndent(out);
            this.serializer.write(field, out, ctx);
        }
        this.newLine(out);
        // Lowered before writeIndent, so the closing brace sits at the parent's level, not the
        // fields' level.
        this.decreaseIndent();
        this.writeIndent(out);
        this.append(out, "}");
    }
}
