/*
 * Pairs a SQL value with its SqlType and turns it into the document value for a chosen field type.
 * toValue wraps the result of convert in a DocumentChange named by the mapping. convert switches
 * on the target type and hands off to helpers that coerce numbers, booleans, dates and JSON text.
 * For UNDEFINED, natural lets the column type decide. A value that cannot become the target throws
 * a RuntimeException, which SchemaPreviewModel catches field by field.
 */
package t3.veltavio.schema;

import com.google.common.io.BaseEncoding;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.regex.Pattern;

import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import t3.utils.document.DocumentChange;
import t3.utils.document.FieldType;

/**
 * A value of a SQL column in the Java form its SqlType uses: String (TEXT, JSON), Integer, Long,
 * Double, Boolean, Date (TIMESTAMP) or byte[] (BYTES, OBJECTID). A null value is SQL NULL.
 */
public class SqlValue
{
    private final SqlType type;
    private final Object value;

    public SqlValue( SqlType type )
    {
        this( type, null );
    }

    public SqlValue( SqlType type, Object value )
    {
        this.type = type;
        this.value = value;
    }

    public SqlType getType()
    {
        return type;
    }

    public Object getValue()
    {
        return value;
    }

    public boolean isNull()
    {
        return value == null;
    }

    /**
     * The document field for this value. Throws when the value cannot become the mapped type.
     */
    public Object toValue( ColumnMapping mapping )
    {
        return new DocumentChange( mapping.getFieldName(), convert( mapping.getFieldType() ) );
    }

    Object convert( FieldType target )
    {
        // SQL NULL and the NULL target both give null before any type is checked.
        if ( value == null || target == FieldType.NULL )
        {
            return null;
        }
        switch ( target )
        {
            case UNDEFINED:
                return natural();
            case STRING:
                // Bytes become lowercase hex, so {0x0A, 0xFF} gives "0aff". Dates become a UTC
                // ISO-8601 instant through Instant.toString, and other values use their toString.
                return value instanceof byte[] ? BaseEncoding.base16().lowerCase().encode( (byte[])value )
                    : value instanceof Date ? ( (Date)value ).toInstant().toString() : value.toString();
            case NUMBER_INT:
                // toLong refuses fractions and Math.toIntExact refuses values outside int range,
                // both with ArithmeticException. "3.0" gives 3, but "3.5" throws.
                return Math.toIntExact( toLong() );
            case NUMBER_LONG:
                return toLong();
            case NUMBER:
                // Going through BigDecimal to double rounds away digits that a double cannot hold.
                return toDecimal().doubleValue();
            case NUMBER_DECIMAL:
                return new Decimal128( toDecimal() );
            case BOOLEAN:
                return toBoolean();
            case DATE:
                return toDate();
            case TIMESTAMP:
                // Only whole seconds are kept and the increment is 0, so 1500 ms gives 1 second.
                return new BSONTimestamp( (int)( toDate().getTime() / 1000 ), 0 );
            case OBJECT_ID:
                // The byte form needs exactly 12 bytes, and the text form needs 24 hex digits; the
                // ObjectId constructor throws otherwise.
                return value instanceof byte[] ? new ObjectId( (byte[])value ) : new ObjectId( value.toString().trim() );
            case BINARY:
                // Text becomes its UTF-8 bytes.
                return new Binary( value instanceof byte[] ? (byte[])value : value.toString().getBytes( StandardCharsets.UTF_8 ) );
            case OBJECT:
                return parse( BasicDBObject.class );
            case ARRAY:
                return parse( BasicDBList.class );
            case SYMBOL:
                return new Symbol( value.toString() );
            case CODE:
                return new Code( value.toString() );
            case REGEX:
                return Pattern.compile( value.toString() );
            default:
                // Any FieldType not listed above is refused.
                throw new IllegalArgumentException( "SQL values cannot become " + target );
        }
    }

    /**
     * The document value a column type gives by itself: bytes become binary data or, for a
     * 12-byte OBJECTID, an ObjectId; JSON text becomes a document or array where it parses.
     */
    private Object natural()
    {
        switch ( type )
        {
            case OBJECTID:
                // The cast holds only when OBJECTID and BYTES values are kept as byte[]. Any other
                // Java type throws ClassCastException.
                byte[] id = (byte[])value;
                return id.length == 12 ? new ObjectId( id ) : new Binary( id );
            case BYTES:
                return new Binary( (byte[])value );
            case JSON:
                try
                {
                    Object parsed = JSON.parse( value.toString() );
                    // JSON scalars such as "42" or "true" parse but are neither documents nor
                    // arrays, so the original text is kept, as it is for unparsable text.
                    return parsed instanceof BasicDBObject || parsed instanceof BasicDBList ? parsed : value;
                }
                catch ( RuntimeException e )
                {
                    return value;
                }
            default:
                return value;
        }
    }

    private <T> T parse( Class<T> wanted )
    {
        Object parsed = JSON.parse( value.toString() );
        if ( !wanted.isInstance( parsed ) )
        {
            // Unlike natural, an explicit OBJECT or ARRAY target refuses text that parses to
            // anything else.
            throw new IllegalArgumentException( "Not a JSON " + ( wanted == BasicDBList.class ? "array" : "object" ) + ": " + value );
        }
        return wanted.cast( parsed );
    }

    private BigDecimal toDecimal()
    {
        // Booleans give 1 or 0 and dates give epoch milliseconds. Other values parse as trimmed
        // text, so " 12.50 " gives 12.50, and non-numeric text throws NumberFormatException.
        if ( value instanceof Boolean )
        {
            return (Boolean)value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if ( value instanceof Date )
        {
            return BigDecimal.valueOf( ( (Date)value ).getTime() );
        }
        return new BigDecimal( value.toString().trim() );
    }

    private long toLong()
    {
        // longValueExact throws ArithmeticException when the fraction is nonzero or the value is
        // outside long range.
        return toDecimal().longValueExact();
    }

    private boolean toBoolean()
    {
        if ( value instanceof Boolean )
        {
            return (Boolean)value;
        }
        if ( value instanceof Number )
        {
            // Any nonzero number, such as 0.5, is true; 0 and 0.0 are false.
            return ( (Number)value ).doubleValue() != 0;
        }
        // Text is trimmed and lower-cased first, so " Yes " is true. Text outside both lists, such
        // as "2", throws.
        String text = value.toString().trim().toLowerCase();
        if ( text.matches( "true|t|yes|y|1" ) )
        {
            return true;
        }
        if ( text.matches( "false|f|no|n|0" ) )
        {
            return false;
        }
        throw new IllegalArgumentException( "Not a boolean: " + value );
    }

    /**
     * Dates stay; numbers are epoch milliseconds; text is an ISO instant, or a local date-time
     * read as UTC.
     */
    private Date toDate()
    {
        if ( value instanceof Date )
        {
            return (Date)value;
        }
        if ( value instanceof Number )
        {
            return new Date( ( (Number)value ).longValue() );
        }
        // Turning a space into 'T' lets SQL-style text with a space between date and time parse as
        // ISO.
        String text = value.toString().trim().replace( ' ', 'T' );
        try
        {
            // Three readings are tried in order: text with an offset, then an ISO instant, then a
            // local date-time taken as UTC. If none match, the last DateTimeParseException
            // escapes, so date-only text fails.
            return Date.from( OffsetDateTime.parse( text ).toInstant() );
        }
        catch ( DateTimeParseException e )
        {
            try
            {
                return Date.from( Instant.parse( text ) );
            }
            catch ( DateTimeParseException e2 )
            {
                return Date.from( LocalDateTime.parse( text ).toInstant( ZoneOffset.UTC ) );
            }
        }
    }

    @Override
    public String toString()
    {
        // Shows the type and the raw value; SQL NULL shows as, for example, "TEXT:null".
        return type + ":" + value;
    }
}
