/*
 * Checks the conversion between MongoDB DBObjects and the program's Document trees, and the
 * building of documents from lists of dotted field changes. A round trip must give the same JSON,
 * with field order, nested arrays and null values kept. The build helper gives each change the
 * length of its name as its value, so every field here ends up holding 3.
 */
package t3.utils.document;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import t3.utils.mongo.DocumentConverter;

class DocumentBuilderTest {

    @Test
    void dbObjectToDocumentAndBackKeepsFieldsInOrder() {
        BasicDBList list = new BasicDBList();
        // The list holds a number and a sub document, so the path to a field inside element 1 is
        // m.y.1.a.
        list.addAll(Arrays.asList(3, new BasicDBObject("z", 1).append("a", 2)));
        BasicDBObject obj = new BasicDBObject("z", 1).append("_id", 2).append("m", new BasicDBObject("y", list).append("b", null));
        Document doc = DocumentConverter.toDocument(obj, "n");
        assertEquals(2, doc.getId());
        assertEquals("m.y.1.a", doc.getChange("m.y.1.a").getFieldName());
        DBObject back = DocumentConverter.toDBObject(doc);
        // Equal JSON text shows that order, nesting and the null b all survived.
        assertEquals(obj.toJson(), ((BasicDBObject) back).toJson());
    }

    /**
     * Builds with the EXACT array strategy; subDocs decides whether dotted names create sub
     * documents.
     */
    private static Document build(boolean subDocs, String... names) {
        List<DocumentChange> changes = new ArrayList<>();
        for (String name : names) {
            changes.add(new DocumentChange(name, name.length()));
        }
        return new DocumentBuilder(new DocumentOptions() {
            public ArrayCreationStrategy getArrayStrategy() {
                return ArrayCreationStrategy.EXACT;
            }

            public boolean isAllowSubDocuments() {
                return subDocs;
            }
        }).build(changes);
    }

    @Test
    void dottedNamesBecomeSubDocumentsAndArrays() {
        // t.0 and t.1 form the array [3, 3], while u.1 alone, with no element 0, becomes a sub
        // document keyed "1".
        assertEquals("{\"a\": {\"b\": 3, \"c\": 3}, \"t\": [3, 3], \"u\": {\"1\": 3}}",
            ((BasicDBObject) build(true, "a.b", "a.c", "t.0", "t.1", "u.1").getValue()).toJson());
        // Without sub documents the dotted name stays a single literal key.
        assertEquals("{\"a.b\": 3}", ((BasicDBObject) build(false, "a.b").getValue()).toJson());
        // a cannot be both a value and a parent, so the build fails with the error recorded under
        // the row a.b.
        DocumentConversionException e = assertThrows(DocumentConversionException.class, () -> build(true, "a", "a.b"));
        assertEquals("[a.b]", e.getRowErrors().keySet().toString());
    }
}
