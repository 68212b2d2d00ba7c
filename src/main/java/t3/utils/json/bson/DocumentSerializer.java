package t3.utils.json.bson;

import app.utils.ExportFieldMode;
import t3.utils.document.Document;

/**
 * Multi-line top-level document. It has no key; its fields get ctx, or NONE for FIELD_VALUE_ONLY.
 */
class DocumentSerializer extends DocumentSubtreeSerializer {

    DocumentSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.writeFields((Document) obj, out, ctx == ExportFieldMode.FIELD_VALUE_ONLY ? ExportFieldMode.NONE : ctx);
    }
}
