package t3.utils.transfer.documents.target.format;

import com.mongodb.DBObject;

import app.utils.JsonConverter;
import app.utils.export.DataFormat;
import t3.utils.document.Document;
import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.mongo.DocumentConverter;

/**
 * JSON text in the mongo shell form or in mongoexport's ($-keyed, a document a line) form: one
 * document after the other, with commas between them, or as one array.
 */
public class JsonFormatter implements DocumentFormatter {
    private final JsonConverter converter;
    private final JsonOptions options;

    public JsonFormatter(DataFormat format, JsonOptions options) {
        this.converter = new DocumentConverter().withFormat(format);
        this.options = options;
    }

    @Override
    public String header() {
        return options.exportAsArray ? "[\n" : "";
    }

    @Override
    public String format(Document document, DBObject dbObject, long index) {
        String text = converter.convert(dbObject != null ? dbObject : DocumentConverter.toDBObject(document)).text;
        boolean comma = options.exportAsArray || options.commaBetweenDocuments;
        return (index == 0 ? "" : comma ? ",\n" : "\n") + text;
    }

    @Override
    public String footer(long count) {
        return count > 0 ? (options.exportAsArray ? "\n]\n" : "\n") : options.exportAsArray ? "]\n" : "";
    }
}
