/*
 * Checks the JSON converters against one document that holds a field of each BSON type, built by
 * allTypes. rendersEveryTypeAndParsesBack writes the document with each converter and checks a
 * telltale piece of the text. It then reads the text back with JsonDocumentParser and compares
 * keys in order and values through norm. fieldModes converts single fields, picked by dotted path,
 * under each ExportFieldMode, including the shortening of long binary values.
 */
package t3.utils.json.bson;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBRef;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bson.BSONObject;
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
import org.junit.jupiter.api.Test;

import app.utils.ExportFieldMode;
import app.utils.JsonConverter;
import t3.utils.document.Document;
import t3.utils.mongo.DocumentConverter;
import t3.utils.mongo.json.reader.JsonDocumentParser;

class JsonConvertersTest {

    /**
     * Builds a fresh object on each call, so callers can change the result freely; field order
     * follows the appends, and the round trip checks that order.
     */
    static BasicDBObject allTypes() {
        BasicDBList arr = new BasicDBList();
        arr.add(1);
        arr.add(new BasicDBObject("in", "x"));
        return new BasicDBObject("_id", new ObjectId("5f1d7a0e2a4b3c0012345678"))
            .append("date", new Date(1588334400123L))
            .append("bin", new Binary((byte) 0x80, new byte[] {1, 2}))
            .append("dec", Decimal128.parse("1.10"))
            .append("long", 5000000000L)
            .append("int", 7)
            .append("dbl", 2.5)
            .append("re", Pattern.compile("a.c", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE))
            .append("code", new Code("function () { return 1; }"))
            .append("cws", new CodeWScope("function () { return x; }", new BasicDBObject("x", 1)))
            .append("ref", new DBRef("db", "coll", new ObjectId("5f1d7a0e2a4b3c0012345679")))
            .append("min", new MinKey()).append("max", new MaxKey())
            .append("sym", new Symbol("s\"q"))
            .append("ts", new BSONTimestamp(1588334400, 3))
            .append("undef", new BsonUndefined())
            .append("nul", null)
            .append("str", "tab\there")
            .append("bool", true)
            .append("sub", new BasicDBObject("a", new BasicDBObject("b", 1)).append("e", new BasicDBObject()))
            .append("arr", arr);
    }

    /**
     * Each converter's own forms, and its text read back by JsonDocumentParser. Code written as a
     * plain string by the $-keyed converters comes back as a string.
     */
    @Test
    void rendersEveryTypeAndParsesBack() throws Exception {
        Document doc = DocumentConverter.toDocument(allTypes(), "d");
        // Each row gives the converter, whether a Code value comes back as Code, and a piece its
        // output must contain. The pieces show each converter's own forms, such as BinData and
        // NumberLong for the default one and $-keys for the strict ones.
        Object[][] cases = {
            {new DefaultJsonConverter(), true, "\"bin\" : BinData(128, \"AQI=\"), \n    \"dec\" : NumberDecimal(\"1.10\"), \n    \"long\" : NumberLong(5000000000)"},
            {new StrictJsonConverter(true), false, "\"int\" : { \"$numberInt\" : \"7\" }"},
            {new StrictJsonConverter(false), false, "\"bin\" : { \"$binary\" : \"AQI=\", \"$type\" : \"80\" }, \"dec\" : { \"$numberDecimal\" : \"1.10\" }, \"long\" : { \"$numberLong\" : \"5000000000\" }, \"int\" : 7"},
            {new CompactJsonConverter(), true, "\"dec\" : { \"$numberDecimal\" : \"1.10\" }, \n    \"long\" : 5000000000, \n    \"int\" : 7"},
            {new ExtendedJsonConverter(), true, "\"cws\" : CodeWScope(function () { return x; }, { \"x\" : NumberInt(1) }), \"ref\" : DBRef(\"coll\", ObjectId(\"5f1d7a0e2a4b3c0012345679\"), \"db\")"},
        };
        for (Object[] c : cases) {
            String text = ((JsonConverter) c[0]).convert(doc).text;
            assertTrue(text.contains((String) c[2]), text);
            BasicDBObject parsed = new BasicDBObject();
            // Parses from offset 0 without array separators, since each text is a single document.
            new JsonDocumentParser().parse(text, parsed, 0, false);
            BasicDBObject expected = allTypes();
            // For rows marked false the expected code field becomes the plain string the parser
            // gives back.
            if (!(Boolean) c[1]) {
                expected.put("code", "function () { return 1; }");
            }
            // Comparing key lists first makes a lost, added or reordered field fail on its own
            // before the values are checked.
            assertEquals(new ArrayList<>(expected.keySet()), new ArrayList<>(parsed.keySet()));
            assertEquals(norm(expected), norm(parsed), text);
        }
    }

    /**
     * Maps and lists by content; patterns by text and flags, which Pattern.equals does not compare.
     */
    private static Object norm(Object v) {
        // BasicDBList is both a List and a BSONObject, so the List test comes first and arrays
        // compare as lists of normalised elements.
        if (v instanceof List) {
            return ((List<?>) v).stream().map(JsonConvertersTest::norm).collect(Collectors.toList());
        }
        if (v instanceof BSONObject) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((BSONObject) v).keySet().forEach(k -> m.put(k, norm(((BSONObject) v).get(k))));
            return m;
        }
        // A pattern becomes its text, a slash and its flag bits, so two patterns with the same
        // source and flags compare equal.
        return v instanceof Pattern ? v + "/" + ((Pattern) v).flags() : v;
    }

    @Test
    void extendedWritesArrayList() {
        // Inside a list the integer 1 is written as NumberInt(1), while the string stays plain.
        assertEquals("[NumberInt(1), \"a\"]", DocumentConverter.formatValue(new ArrayList<>(List.of(1, "a"))));
    }

    @Test
    void fieldModes() {
        // A 100-byte blob of zeros, long enough to be shortened under CUT_OFF_BINARY_BLOBS.
        BasicDBObject obj = allTypes().append("blob", new Binary(new byte[100]));
        Document doc = DocumentConverter.toDocument(obj, "d");
        JsonConverter json = new StrictJsonConverter(false);
        // FIELD_WITH_FULL_PATHNAME keys a nested field by its dotted path, "sub.a".
        assertEquals("\"sub.a\" : { \"b\" : 1 }", json.convert(doc.getChange("sub.a"), ExportFieldMode.FIELD_WITH_FULL_PATHNAME).text);
        assertEquals("\"arr\" : [ 1, { \"in\" : \"x\" } ]", json.convert(doc.getChange("arr"), ExportFieldMode.FIELD_WITH_FULL_PATHNAME).text);
        assertEquals("[ 1, { \"in\" : \"x\" } ]", json.convert(doc.getChange("arr"), ExportFieldMode.FIELD_VALUE_ONLY).text);
        // NONE keeps only the field's own key, "in", without the path before it.
        assertEquals("\"in\" : \"x\"", json.convert(doc.getChange("arr.1.in"), ExportFieldMode.NONE).text);
        // array elements have no key
        assertEquals("{ \"in\" : \"x\" }", json.convert(doc.getChange("arr.1"), ExportFieldMode.NONE).text);
        String cut = new DefaultJsonConverter().convert(doc.getChange("blob"), ExportFieldMode.CUT_OFF_BINARY_BLOBS).text;
        // 32 Base64 characters encode 24 bytes, and 100 - 24 = 76 bytes are left out; zero bytes
        // encode as "A".
        assertEquals("\"blob\" : BinData(0, \"" + "A".repeat(32) + ".. 76 more bytes\")", cut);
        // Without the cut-off mode all 100 bytes are written: 33 full three-byte groups give 132
        // "A"s and the last byte gives "AA==", so 134 "A"s then "==".
        assertTrue(new DefaultJsonConverter().convert(doc).text.contains("A".repeat(134) + "==\")"));
    }
}
