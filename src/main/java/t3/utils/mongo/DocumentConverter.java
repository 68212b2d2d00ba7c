package t3.utils.mongo;

import com.mongodb.DBObject;

import java.util.List;
import java.util.Map;

import org.bson.BSONObject;

import app.utils.ConvertResult;
import app.utils.JsonConverter;
import app.utils.SettingsStore;
import app.utils.export.DataFormat;
import t3.utils.document.ArrayField;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentSubtree;
import t3.utils.json.bson.DefaultJsonConverter;
import t3.utils.json.bson.ExtendedJsonConverter;
import t3.utils.json.bson.StrictJsonConverter;

/**
 * Converts between MongoDB objects and the document model, and renders values as text in the
 * mongo shell format.
 */
public class DocumentConverter implements SettingsStore {

    public static final String ROOT_NAME = "root";

    private final JsonConverter converter = new DefaultJsonConverter();

    /**
     * Embedded objects become sub-documents and lists become arrays, in the object's key order.
     */
    public static Document toDocument(BSONObject obj, String name) {
        Document doc = new Document();
        doc.setName(name);
        for (String key : obj.keySet()) {
            doc.add(toNode(key, obj.get(key)));
        }
        return doc;
    }

    private static DocumentChange toNode(String name, Object value) {
        if (value instanceof List) {
            ArrayField array = new ArrayField(name);
            for (Object element : (List) value) {
                array.add(toNode(null, element));
            }
            return array;
        }
        if (value instanceof BSONObject || value instanceof Map) {
            Map<?, ?> map = value instanceof BSONObject ? ((BSONObject) value).toMap() : (Map) value;
            DocumentSubtree sub = new DocumentSubtree(name);
            map.forEach((key, child) -> sub.add(toNode(String.valueOf(key), child)));
            return sub;
        }
        return new DocumentChange(name, value);
    }

    public static DBObject toDBObject(Document doc) {
        return (DBObject) doc.getValue();
    }

    /**
     * Text of a value for a text column: strings and numbers as they are, other values in the
     * single-line shell form.
     */
    public static String formatValue(Object value) {
        if (value instanceof String || value instanceof Number) {
            return value.toString();
        }
        return new ExtendedJsonConverter().convert(value).text;
    }

    public String format(Object value) {
        return converter.convert(value).text;
    }

    /**
     * mongoexport JSON takes the $-keyed forms; every other format the mongo shell forms.
     */
    public JsonConverter withFormat(DataFormat format) {
        return format == DataFormat.JSON_MONGOEXPORT ? new StrictJsonConverter(false) : converter;
    }

    @Override
    public String getRootName() {
        return ROOT_NAME;
    }

    @Override
    public boolean isEditable(DocumentChange node) {
        return node.getFieldType().isInPlaceEditable();
    }

    @Override
    public Writer createWriter() {
        return value -> converter.convert(value);
    }
}
