/*
 * Decides what a column value that fails to convert adds to its document. process runs the
 * conversion. On success it passes the resulting change to the consumer. On a RuntimeException the
 * constant chooses one of four outcomes: emit a null change, emit a change holding the type's
 * default, emit nothing, or throw OmitDocumentException, EmptyDocumentException or
 * WrappedExportException for the caller to act on. defaultValue picks the empty value from the
 * column's data type and falls back to its SQL type; NullHandling reuses it.
 */
package t3.utils.export.sqlmongo;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.util.Date;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.types.Binary;
import org.bson.types.Decimal128;

import t3.utils.document.DocumentChange;
import t3.veltavio.schema.SqlColumn;

/**
 * What a column value that fails to convert adds to its document. The serialization strings are
 * stored in the wizard settings.
 */
public enum ErrorHandling {
    NULL("null", "Insert null"),
    DEFAULT_VALUE("default", "Insert the type's default value"),
    SKIP_FIELD("skipField", "Leave the field out"),
    SKIP_DOCUMENT("skipDocument", "Skip the whole row"),
    EMPTY_DOCUMENT("emptyDocument", "Insert an empty document"),
    ABORT("abort", "Stop with an error");

    private final String serializationString;
    private final String description;

    ErrorHandling(String serializationString, String description) {
        this.serializationString = serializationString;
        this.description = description;
    }

    public String getSerializationString() {
        return serializationString;
    }

    public String getUserFriendlyDescription() {
        return description;
    }

    /**
     * Linear search over the constants; unknown text or null returns null, so callers must handle
     * a missing setting.
     */
    public static ErrorHandling fromSerializationString(String text) {
        for (ErrorHandling handling : values()) {
            if (handling.serializationString.equals(text)) {
                return handling;
            }
        }
        return null;
    }

    public void process(Supplier<DocumentChange> conversion, SqlColumn column, Consumer<DocumentChange> changes) {
        DocumentChange change;
        try {
            // Only RuntimeException is caught; Errors and anything else from the supplier pass
            // through unchanged.
            change = conversion.get();
        } catch (RuntimeException e) {
            // For example, a column named price gives "Column price: " followed by the cause's
            // message, which reads "null" when the cause has none.
            String message = "Column " + column.getName() + ": " + e.getMessage();
            switch (this) {
                case NULL:
                    changes.accept(new DocumentChange(column.getMongoName(), null));
                    return;
                case DEFAULT_VALUE:
                    changes.accept(new DocumentChange(column.getMongoName(), defaultValue(column)));
                    return;
                // Returning without calling the consumer is what leaves the field out of the
                // document.
                case SKIP_FIELD:
                    return;
                case SKIP_DOCUMENT:
                    throw new OmitDocumentException(message, e);
                case EMPTY_DOCUMENT:
                    throw new EmptyDocumentException(message, e);
                // Reached by ABORT, and by any constant that has no case of its own.
                default:
                    throw new WrappedExportException(message, e);
            }
        }
        // Only reached when the conversion did not throw.
        changes.accept(change);
    }

    /**
     * The empty value of the column's field type, or of its SQL type when the field type follows
     * the value.
     */
    static Object defaultValue(SqlColumn column) {
        // The field type decides first; only UNDEFINED breaks out to the SQL type switch below,
        // and any other unlisted data type gives null.
        switch (column.getDataType()) {
            case STRING:
                return "";
            case NUMBER_INT:
                return 0;
            case NUMBER_LONG:
                return 0L;
            case NUMBER:
                return 0.0;
            case NUMBER_DECIMAL:
                return Decimal128.parse("0");
            case BOOLEAN:
                return false;
            case DATE:
                // Epoch start, the zero point of Date.
                return new Date(0);
            case OBJECT:
                // A new mutable instance on each call, so documents never share one object.
                return new BasicDBObject();
            case ARRAY:
                return new BasicDBList();
            case BINARY:
                return new Binary(new byte[0]);
            case UNDEFINED:
                break;
            default:
                return null;
        }
        // Example: a column whose data type is UNDEFINED and whose SQL type is INT64 gets 0L; an
        // SQL type not listed here gives null.
        switch (column.getSqlType()) {
            case TEXT:
            case JSON:
                return "";
            case INT32:
                return 0;
            case INT64:
                return 0L;
            case DOUBLE:
                return 0.0;
            case BOOL:
                return false;
            case TIMESTAMP:
                return new Date(0);
            case BYTES:
                return new Binary(new byte[0]);
            default:
                return null;
        }
    }
}
