/*
 * Converts a driver BSON object into a Document and hands it back to the shared serializer, so it
 * is written exactly as that serializer's Document entry writes documents.
 */
package t3.utils.json.bson;

import org.bson.BasicBSONObject;

import app.utils.ExportFieldMode;
import t3.utils.document.Document;
import t3.utils.mongo.DocumentConverter;

class BsonObjectSerializer extends ContainerSerializer {

    BsonObjectSerializer(final JsonSerializer ser) {
        super(ser);
    }

    @Override
    public void write(final Object obj, final StringBuilder out, ExportFieldMode ctx) {
        final BasicBSONObject bsobj = (BasicBSONObject) obj;
        final Document doc = DocumentConverter.toDocument(bsobj, null);
        this.serializer.write(doc, out, ctx);
    }
}
