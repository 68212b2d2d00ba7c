/*
 * Reads documents by recursive descent over one string. parse stores the text and the pos cursor
 * in fields. readFields and readValue recurse through objects and arrays. Small helpers
 * (skipSpace, peek, take, expect) move the shared cursor. Each nested object goes through
 * fromKeyed, which turns $-keyed objects into BSON types. Because state lives in fields between
 * calls, one instance must not parse two texts at once.
 */
package t3.utils.mongo.json.reader;

import com.google.common.io.BaseEncoding;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.math3.util.Pair;
import org.bson.BSON;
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
import org.joda.time.format.ISODateTimeFormat;

import t3.utils.parsing.DocumentParseException;

/**
 * Reads documents one at a time from text in the mongo shell form (ObjectId("..."), ISODate(...),
 * NumberLong(...), /regex/i, unquoted keys, ...) or the $-keyed form ({ "$oid" : "..." }, ...).
 * Code is read back only when it starts with "function".
 */
public class JsonDocumentParser {
    /**
     * The text of the current parse call. It is replaced on every call.
     */
    private String text;
    /**
     * Index of the next unread character. Every reader advances it, and error reports the position
     * it holds.
     */
    private int pos;

    /**
     * Parses the next object from start into target. With separators, commas and array brackets
     * before it are skipped, so a JSON array of documents reads one document per call.
     *
     * @return the characters consumed, and whether an object was read (false when only
     *         whitespace or separators were left)
     */
    public Pair<Integer, Boolean> parse(String text, BasicDBObject target, int start, boolean separators) throws DocumentParseException {
        // Both are stored so the helpers can reach them. Adding the returned count to start gives
        // the start for the next call.
        this.text = text;
        this.pos = start;
        // Example: "[{a:1},{b:2}]" from 0 skips '[' and returns (6, true). From 6 it skips ',' and
        // returns (6, true). From 12 it skips ']' and returns (1, false). When separators is
        // false, only whitespace is skipped.
        while (skipSpace() && (separators && ",[]".indexOf(peek()) >= 0)) {
            pos++;
        }
        if (pos >= text.length()) {
            return new Pair<>(pos - start, false);
        }
        // Text that does not start with an object, such as a bare value, fails here with "'{'
        // expected".
        expect('{');
        // The top-level target is filled directly and never passes through fromKeyed, so it stays
        // a document even when its keys start with '$'.
        readFields(target);
        return new Pair<>(pos - start, true);
    }

    /**
     * Called just after an opening brace and reads up to and including the closing one. Fields go
     * into target in text order. A repeated key keeps its later value through put.
     */
    private void readFields(BasicDBObject target) throws DocumentParseException {
        skipSpace();
        if (peek() == '}') {
            pos++;
            return;
        }
        do {
            skipSpace();
            // An unquoted key is made only of letters, digits, '_' and '$', so a key like a-b has
            // to be quoted.
            String key = peek() == '"' || peek() == '\'' ? readString() : readWord();
            // Also rejects an empty quoted key "".
            if (key.isEmpty()) throw error("Field name expected");
            skipSpace();
            expect(':');
            target.put(key, readValue());
            skipSpace();
        } while (take(','));
        expect('}');
    }

    private Object readValue() throws DocumentParseException {
        skipSpace();
        char c = peek();
        if (c == '{') {
            pos++;
            BasicDBObject obj = new BasicDBObject();
            readFields(obj);
            // This is why { "$oid" : "..." } inside a document comes back as an ObjectId rather
            // than a sub-document.
            return fromKeyed(obj);
        }
        if (c == '[') {
            pos++;
            BasicDBList list = new BasicDBList();
            skipSpace();
            // Handles an empty array "[ ]". In "[1,]" the value read after the comma finds ']' and
            // fails with "Value expected".
            if (!take(']')) {
                do {
                    list.add(readValue());
                    skipSpace();
                } while (take(','));
                expect(']');
            }
            return list;
        }
        if (c == '"' || c == '\'') return readString();
        if (c == '/') return readRegex();
        // A leading '.' allows ".5". A signed Infinity is also handled inside readNumber.
        if (c == '-' || c == '+' || c == '.' || Character.isDigit(c)) return readNumber();
        // Marks where the word starts, for error positions and for the start of a function's text.
        int at = pos;
        String word = readWord();
        // "new" is skipped, so new Date(...) reads like Date(...). at moves past it, so the stored
        // text of "new function" starts at "function".
        if (word.equals("new")) {
            skipSpace();
            at = pos;
            word = readWord();
        }
        switch (word) {
            case "true": return true;
            case "false": return false;
            case "null": return null;
            case "undefined": return new BsonUndefined();
            case "NaN": return Double.NaN;
            case "Infinity": return Double.POSITIVE_INFINITY;
            case "function": return new Code(readFunction(at));
            // Accepts both MinKey and MinKey().
            case "MinKey": optionalParens(); return new MinKey();
            case "MaxKey": optionalParens(); return new MaxKey();
            // An empty word means the next character cannot start a value, such as ')' or the end
            // of the text.
            case "": throw error("Value expected");
            // Any other word is treated as a constructor call, which rejects unknown names.
            default: return readConstructor(word, at);
        }
    }

    /**
     * Reads the arguments of a shell constructor whose name has already been read. at is where the
     * name starts.
     */
    private Object readConstructor(String name, int at) throws DocumentParseException {
        skipSpace();
        expect('(');
        Object result;
        try {
            switch (name) {
                // A string that is not a valid ObjectId hex string throws here and is reported
                // through the catch below.
                case "ObjectId": result = new ObjectId(readStringArg()); break;
                case "ISODate":
                // The argument may be a number, a quoted ISO string or another date, so
                // ISODate(new Date(0)) also works.
                case "Date": result = toDate(readValue()); break;
                // The argument is read as a value and turned back into text, so NumberLong("5")
                // and NumberLong(5) both give 5L. NumberInt(1.5) fails in Integer.valueOf and is
                // reported through the catch.
                case "NumberInt": result = Integer.valueOf(readValue().toString()); break;
                case "NumberLong": result = Long.valueOf(readValue().toString()); break;
                case "NumberDecimal": result = Decimal128.parse(readValue().toString()); break;
                case "Symbol": result = new Symbol(readStringArg()); break;
                case "BinData": {
                    // The subtype number comes first, then a quoted base64 string. A non-number
                    // subtype fails the cast and is caught below.
                    int type = ((Number) readValue()).intValue();
                    nextArg();
                    result = new Binary((byte) type, BaseEncoding.base64().decode(readStringArg()));
                    break;
                }
                case "Timestamp": {
                    // Seconds first, then increment, the same order as the shell form.
                    int time = ((Number) readValue()).intValue();
                    nextArg();
                    result = new BSONTimestamp(time, ((Number) readValue()).intValue());
                    break;
                }
                case "DBRef": {
                    String coll = readStringArg();
                    nextArg();
                    Object id = readValue();
                    skipSpace();
                    // An optional third argument is the database name: DBRef("c", 1, "d") gives a
                    // reference to collection c in database d.
                    result = take(',') ? new DBRef(readStringArg(), coll, id) : new DBRef(coll, id);
                    break;
                }
                case "CodeWScope": {
                    skipSpace();
                    int codeAt = pos;
                    // The code must be a function literal. codeAt keeps its start so the stored
                    // text begins at "function".
                    if (!readWord().equals("function")) throw error("function expected");
                    String code = readFunction(codeAt);
                    nextArg();
                    result = new CodeWScope(code, (BasicDBObject) readValue());
                    break;
                }
                // pos moves back to the name so the error points at the unknown constructor.
                default: pos = at; throw error("Unknown value " + name);
            }
        } catch (RuntimeException e) {
            // Number-format, cast, base64 and date failures all become a parse error reported at
            // the constructor's name.
            throw new DocumentParseException("Bad " + name + " value: " + e.getMessage(), at);
        }
        // A surplus argument fails here with "')' expected".
        skipSpace();
        expect(')');
        return result;
    }

    /**
     * The $-keyed forms of BSON types; any other object stays a document.
     */
    private Object fromKeyed(BasicDBObject obj) {
        Set<String> keys = obj.keySet();
        // Only an object whose first key starts with '$' can be a typed value. An empty or
        // ordinary object is returned unchanged.
        if (keys.isEmpty() || !keys.iterator().next().startsWith("$")) return obj;
        // Every check needs the exact key set, so { "$oid" : "...", "x" : 1 } stays a document.
        // Runtime failures in these conversions are not wrapped and leave parse as they are.
        if (is(keys, "$oid")) return new ObjectId(obj.getString("$oid"));
        if (is(keys, "$date")) return toDate(obj.get("$date"));
        if (is(keys, "$numberInt")) return Integer.valueOf(obj.getString("$numberInt"));
        if (is(keys, "$numberLong")) return Long.valueOf(obj.getString("$numberLong"));
        if (is(keys, "$numberDecimal")) return Decimal128.parse(obj.getString("$numberDecimal"));
        if (is(keys, "$symbol")) return new Symbol(obj.getString("$symbol"));
        if (is(keys, "$minKey")) return new MinKey();
        if (is(keys, "$maxKey")) return new MaxKey();
        if (is(keys, "$undefined")) return new BsonUndefined();
        if (is(keys, "$code")) return new Code(obj.getString("$code"));
        // Because is compares whole sets, $code alone gives Code and $code with $scope gives
        // CodeWScope, whatever the key order.
        if (is(keys, "$code", "$scope")) return new CodeWScope(obj.getString("$code"), (BasicDBObject) obj.get("$scope"));
        // BSON.regexFlags turns the option letters into java.util.regex flag bits.
        if (is(keys, "$regex", "$options")) return Pattern.compile(obj.getString("$regex"), BSON.regexFlags(obj.getString("$options")));
        if (is(keys, "$binary", "$type")) {
            // $type is read as hexadecimal, so "00" is subtype 0. "80" is 128, which the byte cast
            // stores as -128.
            return new Binary((byte) Integer.parseInt(obj.getString("$type"), 16), BaseEncoding.base64().decode(obj.getString("$binary")));
        }
        if (is(keys, "$timestamp")) {
            // The nested t/i object has no '$' keys, so fromKeyed left it as a BasicDBObject and
            // the cast holds.
            BasicDBObject ts = (BasicDBObject) obj.get("$timestamp");
            return new BSONTimestamp(ts.getInt("t"), ts.getInt("i"));
        }
        if (is(keys, "$ref", "$id")) return new DBRef(obj.getString("$ref"), obj.get("$id"));
        // With $db the database name comes first in the DBRef constructor, then the collection.
        if (is(keys, "$ref", "$id", "$db")) return new DBRef(obj.getString("$db"), obj.getString("$ref"), obj.get("$id"));
        // A $-keyed object that matches no form, such as the query operator { "$gt" : 5 }, stays a
        // document.
        return obj;
    }

    private static boolean is(Set<String> keys, String... names) {
        // True only for the exact key set, any order: {$ref, $id} fails the three-name check
        // because the sizes differ.
        return keys.size() == names.length && keys.containsAll(Arrays.asList(names));
    }

    /**
     * A Date passes through, and a Number is taken as milliseconds since the epoch. Anything else
     * is parsed as ISO 8601 text, keeping the text's own offset while parsing; toDate then returns
     * the instant. A null value throws at toString.
     */
    private static Date toDate(Object value) {
        if (value instanceof Date) return (Date) value;
        if (value instanceof Number) return new Date(((Number) value).longValue());
        return ISODateTimeFormat.dateTimeParser().withOffsetParsed().parseDateTime(value.toString()).toDate();
    }

    /**
     * Called with pos on the opening quote, either ' or ". Only the same character closes the
     * string, so the other quote needs no escape inside.
     */
    private String readString() throws DocumentParseException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (true) {
            if (pos >= text.length()) throw error("Unterminated string");
            char c = text.charAt(pos++);
            if (c == quote) return sb.toString();
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            if (pos >= text.length()) throw error("Unterminated string");
            char e = text.charAt(pos++);
            switch (e) {
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'u':
                    if (pos + 4 > text.length()) throw error("Unterminated string");
                    try {
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    } catch (NumberFormatException ex) {
                        throw error("Bad \\u escape");
                    }
                    pos += 4;
                    break;
                // Any other escaped character is kept as it is, so \\ gives \, \" gives " and \/
                // gives /.
                default: sb.append(e);
            }
        }
    }

    /**
     * Only a quoted string is accepted, not a bare word or a number.
     */
    private String readStringArg() throws DocumentParseException {
        skipSpace();
        if (peek() != '"' && peek() != '\'') throw error("String expected");
        return readString();
    }

    /**
     * Scans from after the opening slash to the first unescaped slash. A backslash steps over the
     * character after it, so /a\/b/ keeps \/ in the pattern text.
     */
    private Pattern readRegex() throws DocumentParseException {
        int end = ++pos;
        while (end < text.length() && text.charAt(end) != '/') {
            // A backslash at the very end moves end past the text, which the check below reports
            // as unterminated.
            end += text.charAt(end) == '\\' ? 2 : 1;
        }
        if (end >= text.length()) throw error("Unterminated regular expression");
        String pattern = text.substring(pos, end);
        pos = end + 1;
        // The letters right after the closing slash are the flags, so /ab/i compiles ab with the
        // flag BSON maps 'i' to.
        return Pattern.compile(pattern, BSON.regexFlags(readWord()));
    }

    /**
     * Greedily takes digits, '.', 'e', 'E', '+' and '-' after an optional sign, then picks a type.
     * "42" becomes Integer 42, "3000000000" becomes Long, "1e3" becomes Double 1000.0, and "1-2"
     * fails as a bad number.
     */
    private Number readNumber() throws DocumentParseException {
        int start = pos;
        if (peek() == '-' || peek() == '+') pos++;
        // Lets -Infinity and +Infinity through the number path, since readValue sends a leading
        // sign here.
        if (text.startsWith("Infinity", pos)) {
            pos += 8;
            return text.charAt(start) == '-' ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        }
        while (pos < text.length() && "0123456789.eE+-".indexOf(text.charAt(pos)) >= 0) pos++;
        String num = text.substring(start, pos);
        try {
            if (num.matches("[-+]?\\d+")) {
                long l = Long.parseLong(num.startsWith("+") ? num.substring(1) : num);
                // (int) l equals l only inside int range: 2147483648 casts to -2147483648, so it
                // stays Long. The Number casts stop the conditional from widening the int to long.
                return l == (int) l ? (Number) (int) l : (Number) l;
            }
            return Double.valueOf(num);
        } catch (NumberFormatException e) {
            throw new DocumentParseException("Bad number " + num, start);
        }
    }

    /**
     * The text of a JavaScript function from its start through its closing brace.
     */
    private String readFunction(int start) throws DocumentParseException {
        while (pos < text.length() && text.charAt(pos) != '{') pos++;
        // The scan stopped on the first '{', so the first loop pass raises depth to 1. If no brace
        // was found, pos is at the end and the loop throws.
        int depth = 0;
        do {
            if (pos >= text.length()) throw error("Unterminated function");
            char c = text.charAt(pos);
            if (c == '"' || c == '\'') {
                readString();
                // Quoted strings are skipped whole, so a brace inside them, as in function(){
                // return "}"; }, does not change depth.
                continue;
            }
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            pos++;
        } while (depth > 0);
        // The text runs from start, where "function" begins, through the matching closing brace.
        return text.substring(start, pos);
    }

    /**
     * Does not skip whitespace and may return an empty string. Callers treat empty as "nothing
     * here".
     */
    private String readWord() {
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_' || text.charAt(pos) == '$')) pos++;
        return text.substring(start, pos);
    }

    private void optionalParens() throws DocumentParseException {
        int at = pos;
        skipSpace();
        if (take('(')) {
            skipSpace();
            expect(')');
        } else {
            // With no '(' the cursor goes back, undoing the skipped whitespace.
            pos = at;
        }
    }

    private void nextArg() throws DocumentParseException {
        skipSpace();
        expect(',');
    }

    /**
     * Skips whitespace; false at the end of the text.
     */
    private boolean skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
        // True while any character remains after the whitespace.
        return pos < text.length();
    }

    private char peek() {
        // '\0' marks the end, so callers can compare characters without checking bounds. A real
        // NUL in the text looks the same.
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private boolean take(char c) {
        if (peek() != c) return false;
        pos++;
        return true;
    }

    private void expect(char c) throws DocumentParseException {
        // The message says whether the text ran out or held some other character.
        if (!take(c)) throw error(pos >= text.length() ? "Unexpected end of input" : "'" + c + "' expected");
    }

    private DocumentParseException error(String message) {
        // The position is the cursor at the point of failure.
        return new DocumentParseException(message, pos);
    }
}
