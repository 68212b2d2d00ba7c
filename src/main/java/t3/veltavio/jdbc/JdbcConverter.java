/*
 * Converts raw JDBC column values into SqlValues of a requested SqlType. convert maps SQL nulls to
 * an SqlValue without a value. For other values, unwrap turns large objects, arrays, structs,
 * UUIDs and java.time values into plain Java objects. read then coerces the result to the Java
 * form of the wanted type. SQL and IO failures are rethrown as SqlExecutionException naming the
 * source JDBC type.
 */
package t3.veltavio.jdbc;

import com.mongodb.BasicDBList;
import com.mongodb.util.JSON;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Struct;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.apache.commons.io.IOUtils;

import app.veltavio.SqlExecutionException;
import t3.veltavio.schema.JdbcType;
import t3.veltavio.schema.SqlType;
import t3.veltavio.schema.SqlValue;

/**
 * Turns what ResultSet.getObject gives into the Java form of the wanted SqlType, as an SqlValue.
 */
public class JdbcConverter implements ValueConverter {

    @Override
    public Object convert(SqlType wantedType, JdbcType sourceType, Object val, boolean wasNull) {
        // Either signal counts as SQL NULL and gives an SqlValue that carries only its type.
        if (wasNull || val == null) {
            return new SqlValue(wantedType);
        }
        try {
            return new SqlValue(wantedType, read(wantedType, unwrap(val)));
        } catch (SQLException | IOException e) {
            throw new SqlExecutionException("Reading a " + sourceType + " value failed", e);
        }
    }

    /**
     * Large objects and driver types become plain Java values: text, bytes, lists or dates.
     */
    private static Object unwrap(Object val) throws SQLException, IOException {
        if (val instanceof Clob) {
            // Try-with-resources closes the reader after the whole text has been read into a
            // String.
            try (Reader reader = ((Clob) val).getCharacterStream()) {
                return IOUtils.toString(reader);
            }
        } else if (val instanceof Blob) {
            // Blob positions start at 1, so this reads the whole blob from its first byte.
            return ((Blob) val).getBytes(1, (int) ((Blob) val).length());
        } else if (val instanceof SQLXML) {
            return ((SQLXML) val).getString();
        } else if (val instanceof Array) {
            BasicDBList list = new BasicDBList();
            // Array elements become a BasicDBList, which read writes as JSON text for the JSON
            // type.
            list.addAll(Arrays.asList((Object[]) ((Array) val).getArray()));
            return list;
        } else if (val instanceof Struct) {
            BasicDBList list = new BasicDBList();
            // Struct attributes become a list in attribute order, without their names.
            list.addAll(Arrays.asList(((Struct) val).getAttributes()));
            return list;
        } else if (val instanceof UUID) {
            UUID uuid = (UUID) val;
            // A UUID becomes 16 bytes, most significant half first, in ByteBuffer's default
            // big-endian order.
            return ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits()).array();
        } else if (val instanceof LocalDateTime) {
            // Zone-less values are read in the JVM's default zone, and a LocalDate becomes
            // midnight of that day there. OffsetDateTime carries its own offset.
            return Date.from(((LocalDateTime) val).atZone(ZoneId.systemDefault()).toInstant());
        } else if (val instanceof LocalDate) {
            return Date.from(((LocalDate) val).atStartOfDay(ZoneId.systemDefault()).toInstant());
        } else if (val instanceof OffsetDateTime) {
            return Date.from(((OffsetDateTime) val).toInstant());
        }
        return val;
    }

    private static Object read(SqlType type, Object val) {
        switch (type) {
            case TEXT:
                // Bytes are decoded as UTF-8; any other value uses its toString.
                return val instanceof byte[] ? new String((byte[]) val, StandardCharsets.UTF_8) : val.toString();
            case JSON:
                return val instanceof BasicDBList ? JSON.serialize(val) : val.toString();
            case INT32:
                // Booleans become 1 or 0, and other values go through toNumber. longValue cuts
                // fractions, so 2.9 gives 2. Math.toIntExact throws ArithmeticException when the
                // long does not fit in an int, e.g. 3000000000.
                return val instanceof Boolean ? ((Boolean) val ? 1 : 0) : Math.toIntExact(toNumber(val).longValue());
            case INT64:
                return val instanceof Boolean ? ((Boolean) val ? 1L : 0L) : toNumber(val).longValue();
            case DOUBLE:
                return val instanceof Boolean ? ((Boolean) val ? 1.0 : 0.0) : toNumber(val).doubleValue();
            case BOOL:
                if (val instanceof Boolean) {
                    return val;
                }
                // A number is true when it is not zero. Text is true when its first non-blank
                // character is one of 1, t, T, y or Y, so "yes" and "True" are true and "0" or
                // "no" are false. Blank text has no first character, and charAt throws.
                return val instanceof Number ? ((Number) val).doubleValue() != 0 : "1tTyY".indexOf(val.toString().trim().charAt(0)) >= 0;
            case TIMESTAMP:
                // Timestamp, java.sql.Date and Time are all Dates; a plain Date is returned.
                return val instanceof Date ? new Date(((Date) val).getTime()) : val;
            case BYTES:
            case OBJECTID:
                // Both types take byte arrays as they are; any other value becomes the UTF-8 bytes
                // of its text.
                return val instanceof byte[] ? val : val.toString().getBytes(StandardCharsets.UTF_8);
            default:
                throw new IllegalArgumentException(type.name());
        }
    }

    private static Number toNumber(Object val) {
        // Text such as " 42 " is trimmed and parsed as a BigDecimal; text that is not a number
        // throws NumberFormatException.
        return val instanceof Number ? (Number) val : new BigDecimal(val.toString().trim());
    }
}
