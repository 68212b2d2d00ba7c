package t3.utils.docsview.editing;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

import org.bson.types.Code;
import org.bson.types.Decimal128;
import org.bson.types.ObjectId;
import org.bson.types.Symbol;

import com.mongodb.BasicDBObject;

import t3.utils.document.FieldType;
import t3.utils.mongo.DocumentConverter;

/**
 * Turns a value into the text a user edits, and edited text back into a value of a field type.
 * Types without a plain text form are read as shell JSON (ObjectId("..."), ISODate("..."), {...}).
 */
public final class ValueParser {

	private ValueParser() {
	}

	public static String text(Object value) {
		if (value instanceof Date) {
			return ((Date) value).toInstant().toString();
		}
		if (value == null || value instanceof ObjectId || value instanceof Boolean || value instanceof Code || value instanceof Symbol) {
			return value instanceof Code ? ((Code) value).getCode() : String.valueOf(value);
		}
		return DocumentConverter.formatValue(value);
	}

	/** @throws IllegalArgumentException when the text is no value of the type */
	public static Object parse(FieldType type, String text) {
		String t = text.trim();
		switch (type) {
			case STRING: return text;
			case SYMBOL: return new Symbol(text);
			case CODE: return new Code(text);
			case NUMBER: return Double.valueOf(t);
			case NUMBER_INT: return Integer.valueOf(t);
			case NUMBER_LONG: return Long.valueOf(t);
			case NUMBER_DECIMAL: return Decimal128.parse(t);
			case NULL: return null;
			case BOOLEAN:
				if (!t.equals("true") && !t.equals("false")) {
					throw new IllegalArgumentException("Not a boolean: " + t);
				}
				return Boolean.valueOf(t);
			case OBJECT_ID:
				return ObjectId.isValid(t) ? new ObjectId(t) : json(t);
			case DATE:
				if (t.startsWith("ISODate") || t.startsWith("new Date")) {
					return json(t);
				}
				return Date.from(t.length() == 10 ? LocalDate.parse(t).atStartOfDay(ZoneOffset.UTC).toInstant() : Instant.parse(t));
			default:
				return json(t);
		}
	}

	private static Object json(String text) {
		try {
			return BasicDBObject.parse("{\"v\": " + text + "}").get("v");
		} catch (RuntimeException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}
}
