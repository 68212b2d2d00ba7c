package t3.utils.document;

import com.mongodb.DBRef;

import java.util.Date;
import java.util.regex.Pattern;

import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;
import org.bson.types.Binary;
import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.MaxKey;
import org.bson.types.MinKey;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

/**
 * The BSON type of a field. DOCUMENT is a top-level document, OBJECT an embedded one.
 */
public enum FieldType {
    STRING(true), NUMBER(true), NUMBER_INT(true), NUMBER_LONG(true), NUMBER_DECIMAL(true), BOOLEAN(true),
    DATE(true), OBJECT_ID(true), NULL(true), SYMBOL(true), CODE(true),
    TIMESTAMP(false), BINARY(false), REGEX(false), DBREF(false), MIN_KEY(false), MAX_KEY(false),
    UNDEFINED(false), DOCUMENT(false), OBJECT(false), ARRAY(false), ARRAY_DOCUMENT(false);

    private final boolean inPlaceEditable;

    FieldType(boolean inPlaceEditable) {
        this.inPlaceEditable = inPlaceEditable;
    }

    /**
     * Whether a value of this type can be edited as text in a tree or table cell.
     */
    public boolean isInPlaceEditable() {
        return inPlaceEditable;
    }

    /**
     * The type of a leaf value; containers report their own type.
     */
    static FieldType of(Object value) {
        if (value == null) return NULL;
        if (value instanceof String) return STRING;
        if (value instanceof Integer) return NUMBER_INT;
        if (value instanceof Long) return NUMBER_LONG;
        if (value instanceof Decimal128) return NUMBER_DECIMAL;
        if (value instanceof Number) return NUMBER;
        if (value instanceof Boolean) return BOOLEAN;
        if (value instanceof Date) return DATE;
        if (value instanceof ObjectId) return OBJECT_ID;
        if (value instanceof BSONTimestamp) return TIMESTAMP;
        if (value instanceof Binary || value instanceof byte[]) return BINARY;
        if (value instanceof Code) return CODE;
        if (value instanceof Symbol) return SYMBOL;
        if (value instanceof Pattern) return REGEX;
        if (value instanceof DBRef) return DBREF;
        if (value instanceof MinKey) return MIN_KEY;
        if (value instanceof MaxKey) return MAX_KEY;
        return UNDEFINED;
    }
}
