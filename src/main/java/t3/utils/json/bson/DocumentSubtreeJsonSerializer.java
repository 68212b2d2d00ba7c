/*
 * Writes a node's fields on one line. Only the field loop is overridden, so the inherited write
 * still decides whether a key comes first and which mode the fields get.
 */
package t3.utils.json.bson;

import java.util.Collection;

import app.utils.ExportFieldMode;
import t3.utils.document.DocumentChange;

/**
 * Single-line embedded document, e.g. "a" : { "b" : 1, "c" : 2 }. An empty one is "{ }".
 */
class DocumentSubtreeJsonSerializer extends DocumentSubtreeSerializer {

    DocumentSubtreeJsonSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    protected void writeFields(final DocumentChange node, final StringBuilder out, final ExportFieldMode ctx) {
        final Collection<DocumentChange> fields = node.getChildren();
        this.append(out, "{ ");
        int i = 0;
        for (DocumentChange field : fields) {
            // The post-increment counts the fields already written, so ", " goes before every
            // field except the first.
            if (i++ > 0) {
                this.append(out, ", ");
            }
            this.serializer.write(field, out, ctx);
        }
        // With fields b and c the output is "{ b, c }", with a space before the brace. With no
        // fields the opening "{ " already ends in a space, so "}" alone gives "{ }".
        this.append(out, fields.isEmpty() ? "}" : " }");
    }
}
