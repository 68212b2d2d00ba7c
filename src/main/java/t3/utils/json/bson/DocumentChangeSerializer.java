package t3.utils.json.bson;

import app.utils.ExportFieldMode;
import t3.utils.document.DocumentChange;

/**
 * A leaf field: its key, then its value through the registry.
 */
class DocumentChangeSerializer extends ContainerSerializer {

    DocumentChangeSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, final ExportFieldMode ctx) {
        final DocumentChange field = (DocumentChange) obj;
        this.serializer.write(field.getValue(), out, this.writeKey(field, out, ctx));
    }
}
