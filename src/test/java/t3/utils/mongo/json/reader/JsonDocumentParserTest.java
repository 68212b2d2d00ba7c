/*
 * Tests JsonDocumentParser.parse, which reads one document from a text starting at an offset and
 * fills the given object. The first test walks a JSON array one document per call. The second
 * checks the position each DocumentParseException reports.
 */
package t3.utils.mongo.json.reader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mongodb.BasicDBObject;

import org.apache.commons.math3.util.Pair;
import org.junit.jupiter.api.Test;

import t3.utils.parsing.DocumentParseException;

class JsonDocumentParserTest {

    @Test
    void readsOneDocumentOfAnArrayPerCall() throws Exception {
        String text = "[ {a:1}, { 'b' : [ ] } ]\n";
        JsonDocumentParser parser = new JsonDocumentParser();
        BasicDBObject first = new BasicDBObject();
        // The pair holds the characters consumed and whether a document was read: from 0 the
        // parser reads "[ {a:1}" and stops at 7, the comma, where the next call starts.
        assertEquals(new Pair<>(7, true), parser.parse(text, first, 0, true));
        assertEquals(new BasicDBObject("a", 1), first);
        BasicDBObject second = new BasicDBObject();
        // From 7 it reads 15 characters, to offset 22, just after the second document's closing
        // brace.
        assertEquals(new Pair<>(15, true), parser.parse(text, second, 7, true));
        assertEquals("{\"b\": []}", second.toJson());
        // From 22 only " ]\n" is left: 3 characters and no document.
        assertEquals(new Pair<>(3, false), parser.parse(text, new BasicDBObject(), 22, true));
        // without separators the bracket is an error
        assertThrows(DocumentParseException.class, () -> parser.parse(text, new BasicDBObject(), 0, false));
    }

    @Test
    void errorsTellTheirPosition() {
        String[] texts = {"{ \"a\" : 1, \"b\" : ObjectId(\"zz\") }", "{ a : 1 x }", "{ \"a\" : [1, 2"};
        // Offsets from 0: 17 is the start of ObjectId, whose argument "zz" is rejected; 8 is the
        // stray x; 13 is the end of the text, with the array and the document still open.
        int[] positions = {17, 8, 13};
        for (int i = 0; i < texts.length; i++) {
            String text = texts[i];
            DocumentParseException e = assertThrows(DocumentParseException.class,
                () -> new JsonDocumentParser().parse(text, new BasicDBObject(), 0, true));
            assertEquals(positions[i], e.getPosition(), text);
        }
    }
}
