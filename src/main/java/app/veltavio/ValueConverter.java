/*
 * Converts values in both directions between documents and SQL rows. For document to row, each
 * schema column gets its document value through a FieldResolver. toSqlValue then checks the value
 * against a whitelist of types, unwraps it, and lets the column's SqlType visit a ValueAdapter to
 * choose the coercion. For row to document, each column gets a ColumnMapping, nulls and values go
 * through the options' null and error policies, and a DocumentBuilder assembles the result. The
 * shell-string, date and ObjectId byte helpers are package-level so ValueAdapter can use them.
 */
package app.veltavio;

import com.google.common.collect.Lists;
import com.google.common.io.BaseEncoding;
import com.google.common.primitives.Longs;
import com.mongodb.BasicDBList;
import com.mongodb.DBRef;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.bson.BasicBSONObject;
import org.bson.BsonBinary;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.CodeWScope;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;
import org.pmw.tinylog.Logger;

import t3.veltavio.schema.ColumnMapping;
import t3.veltavio.schema.RowToDocumentOptions;
import t3.veltavio.schema.SqlRow;
import t3.veltavio.schema.SqlSchema;
import t3.veltavio.schema.SqlType;
import t3.veltavio.schema.SqlValue;
import app.utils.NumericValues;
import t3.utils.mongo.DocumentConverter;
import t3.utils.document.Document;
import t3.utils.document.DocumentBuilder;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentSubtree;
import app.utils.export.DataFormat;
import t3.utils.export.sqlmongo.EmptyDocumentException;
import t3.utils.export.sqlmongo.OmitDocumentException;

public final class ValueConverter {
    /**
     * Whitelist of raw value classes that toSqlValue accepts. Entries are matched with
     * isAssignableFrom, so subclasses pass too: any Number subclass, for example.
     */
    private static final List SUPPORTED_TYPES;

    static {
        SUPPORTED_TYPES = Collections.unmodifiableList(Lists.newArrayList(
                DocumentChange.class,
                String.class, Number.class, Date.class, Boolean.class, Pattern.class,
                Code.class, CodeWScope.class,
                Symbol.class,
                Binary.class, ObjectId.class,
                MinKey.class, MaxKey.class,
                Decimal128.class, BasicDBList.class,
                DBRef.class,
                BsonBinary.class, BSONTimestamp.class,
                BasicBSONObject.class, BsonUndefined.class
        ));
    }


    private ValueConverter() {

    }

    public static List getSupportedTypes() {
        return SUPPORTED_TYPES;
    }

    public static SqlValue toSqlValueFromDoc(SqlType type, DocumentChange value) {
        return toSqlValue(type, value);
    }

    /**
     * Walks the schema's columns in order and stores each converted value under its column name,
     * so the row follows the schema, not the document's field order.
     */
    public static SqlRow toSqlRowWith(Document doc, SqlSchema sqlSchema, FieldResolver resolver) {
        SqlRow row = new SqlRow(sqlSchema);
        sqlSchema.getColumns().forEach(column -> {
            SqlType type = column.getSqlType();
            DocumentChange docValue = resolver.getField(doc, column);
            row.setValue(column.getName(), toSqlValueFromDoc(type, docValue));
        });

        return row;
    }

    /**
     * The default resolver looks up the document change whose name equals the column name.
     */
    public static SqlRow toSqlRow(Document doc, SqlSchema sqlSchema) {
        return toSqlRowWith(doc, sqlSchema, (document, column) -> document.getChange(column.getName()));
    }

    /**
     * A null raw value, or one that unwraps to null, gives a typed null SqlValue. Any Exception,
     * including the unsupported-type error thrown here, is logged and also answered with a typed
     * null, so a bad field never aborts the row.
     */
    public static SqlValue toSqlValue(SqlType type, Object rawValue) {
        try {
            if (rawValue == null) {
                return new SqlValue(type);
            }

            boolean valid = false;
            // Does not stop at the first match; a value is valid if any listed class accepts it.
            for (Object classType : SUPPORTED_TYPES) {
                if (((Class) classType).isAssignableFrom(rawValue.getClass()))
                    valid = true;
            }

            if (!valid) {
                throw new IllegalArgumentException(
                        "Value of type '" + rawValue.getClass().getSimpleName() + "' is not supported.");
            }

            // Done after the whitelist check, so the check sees the DocumentChange wrapper rather
            // than its content.
            rawValue = unwrapValue(rawValue);
            if (rawValue == null) {
                return new SqlValue(type);
            }

            return new SqlValue(type, type.visit(new ValueAdapter(rawValue)));
        } catch (Exception e) {
            Logger.error(e, "Unexpected exception during value conversion.");
            return new SqlValue(type);
        }

    }

    /**
     * ObjectId and BSON timestamp values are read as epoch seconds, so a timestamp time of 60
     * gives one minute past the epoch. A Date is returned unchanged; any other type gives empty.
     */
    static Optional<Date> asDate(final Object value) {
        if (value instanceof ObjectId) {
            final ObjectId obj = (ObjectId) value;
            return Optional.of(Date.from(Instant.ofEpochSecond(obj.getTimestamp())));
        }

        if (value instanceof BSONTimestamp) {
            final BSONTimestamp obj = (BSONTimestamp) value;
            return Optional.of(Date.from(Instant.ofEpochSecond(obj.getTime())));
        }

        if (value instanceof Date) {
            return Optional.of((Date) value);
        }

        return Optional.empty();
    }

    /**
     * Unwraps one level. A DocumentSubtree stays wrapped so it is handled as an embedded object.
     */
    private static Object unwrapValue(Object value) {
        if (value instanceof DocumentChange && !(value instanceof DocumentSubtree)) {
            value = ((DocumentChange) value).getValue();
        }

        return value;
    }

    /**
     * Renders a value much as a Mongo shell would print it, for example ObjectId("…"),
     * BinData(type, "base64"), or a quoted DBRef. Embedded objects render as empty text, and lists
     * become comma-joined elements without brackets. Unrecognized types render as the string null.
     */
    static String toShellString(Object value) {
        value = unwrapValue(value);

        if (value == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        if (value instanceof String) {
            sb.append((String) value);
        } else if (value instanceof Code || value instanceof CodeWScope) {
            // CodeWScope extends Code in the BSON library, so the single cast serves both
            // branches.
            String code = ((Code) value).getCode();
            code = stripLeadingWhitespace(code);
            sb.append(code);
        } else if (value instanceof Symbol) {
            sb.append("Symbol(" + ((Symbol) value).getSymbol() + ")");
        } else if (value instanceof Number) {
            Number number = (Number) value;
            sb.append(number.toString());
        } else if (value instanceof Boolean) {
            boolean bool = (boolean) value;
            sb.append(bool ? "true" : "false");
        } else if (value instanceof BsonUndefined) {
            sb.append("undefined");
        } else if (value instanceof MaxKey) {
            sb.append("[object MaxKey]");
        } else if (value instanceof MinKey) {
            sb.append("[object MinKey]");
        } else if (value instanceof Pattern) {
            sb.append(new DocumentConverter().withFormat(DataFormat.JSON_MONGO_SHELL).convert(value).text);
        } else if (value instanceof BasicBSONObject
                || value instanceof DocumentSubtree) {
            sb.append("");
        } else if (value instanceof Binary) {
            Binary bin = (Binary) value;
            sb.append(toBinDataString(bin.getType(), bin.getData()));
        } else if (value instanceof BsonBinary) {
            BsonBinary bin = (BsonBinary) value;
            sb.append(toBinDataString(bin.getType(), bin.getData()));
        } else if (value instanceof ObjectId) {
            ObjectId objId = (ObjectId) value;
            sb.append("ObjectId(\"" + objId.toHexString() + "\")");
        } else if (value instanceof BasicDBList) {
            BasicDBList list = (BasicDBList) value;
            // This flag is true once an element has been written, so a comma goes before every
            // element but the first. For example, [1, 2, 3] renders as 1,2,3.
            boolean first = false;
            for (Object obj : list) {
                if (first)
                    sb.append(",");

                sb.append(toShellString(obj));

                first = true;
            }
        } else if (value instanceof ArrayList) {
            ArrayList<?> list = (ArrayList<?>) (value);
            boolean first = false;
            for (Object obj : list) {
                if (first)
                    sb.append(",");

                sb.append(toShellString(obj));

                first = true;
            }
        } else if (value instanceof DBRef) {
            DBRef ref = (DBRef) value;
            sb.append("DBRef(\"");
            sb.append(ref.getCollectionName());
            sb.append("\", ObjectId(\"");
            sb.append(ref.getId());
            sb.append("\"), \"");
            sb.append(ref.getDatabaseName());
            sb.append("\")");
        } else {
            // Dates are printed in UTC, so the epoch itself renders as Thu Jan 1 1970 00:00:00.000
            // UTC+0000.
            final Optional<Date> date = asDate(value);
            if (date.isPresent()) {
                final SimpleDateFormat format = new SimpleDateFormat("EEE MMM d yyyy HH:mm:ss.SSS zZ", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                sb.append(format.format(asDate(value).get()));
            } else {
                // Decimal128 values are printed through NumericValues' decimal string. Anything
                // still unmatched renders as null.
                if (value instanceof Decimal128) {
                    NumericValues.asNumber(value).ifPresent(num -> sb.append(NumericValues.toDecimalString(num)));
                } else {
                    return "null";
                }
            }
        }

        return sb.toString();
    }

    /**
     * Removes leading whitespace from every line, keeps newlines, and drops carriage returns. For
     * example, "  a\r\n  b" becomes "a\nb". A lone carriage return is dropped, so "a\rb" becomes
     * "ab".
     */
    private static String stripLeadingWhitespace(String code) {
        StringBuilder new_code = new StringBuilder();
        boolean at_line_start = true;

        for (int i = 0; i < code.length(); ++i) {
            char c = code.charAt(i);

            if (c == '\n' || c == '\r') {
                at_line_start = true;

                if (c == '\n')
                    new_code.append(c);
            }
            if (at_line_start) {
                if (!Character.isWhitespace(c)) {
                    at_line_start = false;
                    new_code.append(c);
                }
            } else {
                new_code.append(c);
            }
        }

        return new_code.toString();
    }

    /**
     * Example: type 0 with bytes {1, 2, 3} gives BinData(0, "AQID").
     */
    private static String toBinDataString(byte type, byte[] bytes) {
        return "BinData(" + type + ", \"" + BaseEncoding.base64().encode(bytes) + "\")";
    }

    /**
     * The long becomes 8 big-endian bytes placed at the end of the 12-byte buffer, so a time of 1
     * gives eleven zero bytes then 0x01.
     */
    static byte[] toObjectIdBytes(long time) {
        return padObjectId(Longs.toByteArray(time));
    }

    // Right-aligns up to 12 bytes in an ObjectId-sized buffer, zero-filling the front.
    static byte[] padObjectId(byte[] bytes) {
        int oidLength = 12;
        int len = Math.min(oidLength, bytes.length);
        byte[] ret = new byte[oidLength];
        System.arraycopy(bytes, 0, ret, oidLength - len, len);
        return ret;
    }

    /**
     * Uses RowToDocumentOptions as the conversion options.
     */
    public static Document toDocument(SqlRow sqlRow) {
        return toDocumentWith(sqlRow, new RowToDocumentOptions());
    }

    /**
     * Column mappings are built once per call, before any value is converted. A null array slot is
     * skipped entirely. A SQL null goes to the null policy, and any other value is converted
     * lazily inside the error policy, so the policy decides what a failed conversion adds. Each
     * policy adds zero or more changes to the list. An omit exception makes the method return
     * null, an empty-document exception returns an empty Document, and anything else is logged and
     * rethrown.
     */
    public static Document toDocumentWith(SqlRow sqlRow, ConversionOptions options) {
        final SqlSchema schema = sqlRow.getSchema();
        List<ColumnMapping> mappings = new ArrayList<>();
        for (int i = 0; i < schema.getColumnCount(); i++) {
            mappings.add(ColumnMapper.map(schema.getColumn(i)));
        }

        try {
            final DocumentBuilder docBuilder = new DocumentBuilder(options);
            final SqlValue[] values = sqlRow.getValues();
            final List<DocumentChange> changes = new ArrayList<>(values.length);
            for (int i = 0; i < values.length; i++) {
                // Effectively final copy of the loop index for the lambda.
                final int index = i;

                final SqlValue sqlVal = values[i];
                if (sqlVal == null)
                    continue;

                if (values[i].isNull()) {
                    options.getNullPolicy().process(schema.getColumn(i), changes::add);
                } else {
                    options.getErrorPolicy().process(
                            () -> (DocumentChange) values[index].toValue(mappings.get(index)),
                            schema.getColumn(i),
                            changes::add);
                }

            }

            return docBuilder.build(changes);
        } catch (OmitDocumentException ex) {
            Logger.debug(ex);
            return null;
        } catch (EmptyDocumentException ex) {
            Logger.debug(ex);
            return new Document();
        } catch (Throwable ex) {
            Logger.warn(ex);
            throw ex;
        }
    }

}
