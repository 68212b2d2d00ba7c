package t3.utils.transfer.documents.target.format;

import com.mongodb.DBObject;

import org.bson.BSONObject;

import t3.utils.document.Document;

/**
 * Turns documents into text: a header before the first, each document, and a footer after the
 * last. The document may be null when only the raw DBObject is passed on.
 */
public interface DocumentFormatter {

    default String header() {
        return "";
    }

    /**
     * The text of one document; index counts from 0.
     */
    String format(Document document, DBObject dbObject, long index);

    default String footer(long count) {
        return "";
    }

    /**
     * The value at a dotted path ("address.city", "tags.0"); null when a part is missing.
     */
    static Object valueAt(BSONObject document, String path) {
        Object value = document;
        for (String part : path.split("\\.")) {
            if (!(value instanceof BSONObject) || !((BSONObject) value).containsField(part)) return null;
            value = ((BSONObject) value).get(part);
        }
        return value;
    }
}
