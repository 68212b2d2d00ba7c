package t3.utils.json.bson;

import app.utils.ExportFieldMode;
import t3.utils.document.Document;

/**
 * Single-line top-level document, with the key rules of DocumentSerializer.
 */
class DocumentJsonSerializer extends DocumentSubtreeJsonSerializer {

    DocumentJsonSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        this.writeFields((Document) obj, out, ctx == ExportFieldMode.FIELD_VALUE_ONLY ? ExportFieldMode.NONE : ctx);
    }
}
