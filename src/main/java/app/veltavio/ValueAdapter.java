/*
 * Turns one document value into the Java value needed for each SQL column type. The adapter is
 * created around a single already-unwrapped value and passed to an SqlType's visit method; each
 * visitor callback picks a typed getter, and that getter coerces the value. Values that cannot be
 * coerced yield null, which the caller stores as the column value.
 */
package app.veltavio;

import java.util.Date;

import org.bson.BasicBSONObject;
import org.bson.BsonBinary;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;

import t3.veltavio.schema.SqlTypeVisitor;
import app.utils.NumericValues;
import t3.utils.mongo.DocumentConverter;
import t3.utils.document.DocumentSubtree;

final class ValueAdapter implements SqlTypeVisitor {
    /**
     * The value being converted; it is never changed after construction.
     */
    final Object value;

    ValueAdapter(Object value) {
        this.value = value;
    }

    public String asString() {
        return ValueConverter.toShellString(value);
    }

    /**
     * Coercion rules: a Boolean is kept as is; undefined is false; a string is true when
     * non-empty; a number is true unless it is zero or NaN, so 0.0 and NaN give false and -3 gives
     * true; an embedded object is true; anything else is true unless it is null.
     */
    public Boolean asBoolean() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof BsonUndefined) {
            return false;
        } else if (value instanceof String) {
            return !((String) value).isEmpty();
        } else if (NumericValues.asNumber(value).isPresent()) {
            Double doubleVal = NumericValues.asNumber(value).get().doubleValue();
            if (doubleVal != null) {
                if (Double.isNaN(doubleVal)) {
                    return false;
                }

                return doubleVal != 0.00;
            } else {
                return null;
            }
        } else if (value instanceof BasicBSONObject
                || value instanceof DocumentSubtree) {
            return true;
        }

        return value != null;
    }

    /**
     * Only binary and ObjectId values give bytes, returned unpadded; every other type gives null.
     */
    public byte[] asRawBytes() {
        if (value instanceof Binary) {
            return ((Binary) value).getData();
        } else if (value instanceof BsonBinary) {
            return ((BsonBinary) value).getData();
        } else if (value instanceof ObjectId) {
            return ((ObjectId) value).toByteArray();
        }

        return null;
    }

    /**
     * Fits the value into a 12-byte ObjectId buffer. Byte arrays, binaries and ObjectIds are
     * padded or cut by padObjectId. Timestamps and dates are first written as an 8-byte big-endian
     * long, so a Date at 1000 ms gives four zero bytes followed by the long's eight bytes.
     */
    public byte[] asPaddedBytes() {
        if (value instanceof byte[]) {
            return ValueConverter.padObjectId((byte[]) value);
        } else if (value instanceof Binary) {
            return ValueConverter.padObjectId(((Binary) value).getData());
        } else if (value instanceof ObjectId) {
            return ValueConverter.padObjectId(((ObjectId) value).toByteArray());
        } else if (value instanceof BsonBinary) {
            return ValueConverter.padObjectId(((BsonBinary) value).getData());
        } else if (value instanceof BSONTimestamp) {
            return ValueConverter.toObjectIdBytes(((BSONTimestamp) value).getTime());
        } else if (value instanceof Date) {
            return ValueConverter.toObjectIdBytes(((Date) value).toInstant().toEpochMilli());
        }

        return null;
    }

    /**
     * Covers ObjectId, BSON timestamp and Date values; any other type gives null.
     */
    public Date asDate() {
        return ValueConverter.asDate(value).orElse(null);
    }

    /**
     * Numbers are converted through NumericValues. When no number is present, true gives 1.0,
     * false gives 0.0 and anything else gives null. asInteger and asLong follow the same pattern.
     */
    public Double asDouble() {
        return NumericValues.asNumber(value).map(num -> NumericValues.convert(Double.class, num)).orElseGet(
                () -> value instanceof Boolean ? ((boolean) value) ? 1.0 : 0.0 : null);
    }

    public Integer asInteger() {
        return NumericValues.asNumber(value).map(num -> NumericValues.convert(Integer.class, num)).orElseGet(
                () -> value instanceof Boolean ? ((boolean) value) ? 1 : 0 : null);
    }

    /**
     * NaN and infinite values, whether Number or Decimal128, give null rather than a text form.
     * Every other value is formatted by DocumentConverter.
     */
    public String asText() {
        if (value instanceof Number) {
            final Number num = (Number) value;
            if (Double.isInfinite(num.doubleValue()))
                return null;

            if (Double.isNaN(num.doubleValue()))
                return null;
        } else if (value instanceof Decimal128) {
            final Decimal128 num = (Decimal128) value;
            if (num.isNaN())
                return null;

            if (num.isInfinite())
                return null;
        }

        return DocumentConverter.formatValue(value);
    }

    public Long asLong() {
        return NumericValues.asNumber(value).map(num -> NumericValues.convert(Long.class, num)).orElseGet(
                () -> value instanceof Boolean ? ((boolean) value) ? 1L : 0L : null);
    }

    /**
     * The visitor methods adapt the typed getters to the visitor's Object returns.
     */
    @Override
    public Object int64Type() {
        return asLong();
    }

    @Override
    public Object jsonType() {
        return asText();
    }

    @Override
    public Object int32Type() {
        return asInteger();
    }

    @Override
    public Object doubleType() {
        return asDouble();
    }

    @Override
    public Object timestampType() {
        return asDate();
    }

    /**
     * ObjectId columns receive the padded 12-byte form, while bytes columns below receive the raw
     * data with no padding.
     */
    @Override
    public Object objectIdType() {
        return asPaddedBytes();
    }

    @Override
    public Object bytesType() {
        return asRawBytes();
    }

    @Override
    public Object boolType() {
        return asBoolean();
    }

    @Override
    public Object textType() {
        return asString();
    }
}
