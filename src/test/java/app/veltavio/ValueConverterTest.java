/*
 * Checks ValueConverter in both directions between SqlRow and Document. One test round-trips a
 * column of every SqlType. The other covers columns mapped to a target field name and FieldType,
 * including nested names and type conversion. It also drives a single RowToDocumentOptions through
 * each null-field and bad-field strategy.
 */
package app.veltavio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mongodb.BasicDBObject;

import java.util.Date;

import org.bson.types.Binary;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;

import t3.utils.document.Document;
import t3.utils.document.FieldType;
import t3.utils.export.sqlmongo.ErrorHandling;
import t3.utils.export.sqlmongo.NullHandling;
import t3.utils.export.sqlmongo.WrappedExportException;
import t3.veltavio.schema.RowToDocumentOptions;
import t3.veltavio.schema.SqlColumn;
import t3.veltavio.schema.SqlRow;
import t3.veltavio.schema.SqlSchema;
import t3.veltavio.schema.SqlType;
import t3.veltavio.schema.SqlValue;

class ValueConverterTest {

    /**
     * Fixed id and timestamp let the assertions compare exact values.
     */
    private static final ObjectId ID = new ObjectId("5f5e100aabbccddeeff00112");
    private static final Date WHEN = new Date(1600000000000L);

    @Test
    void rowToDocumentAndBackKeepsEveryType() {
        SqlSchema schema = new SqlSchema();
        // Indexed by SqlType ordinal. The assertions below imply the order TEXT, BYTES, OBJECTID,
        // TIMESTAMP, BOOL, JSON, DOUBLE, INT32, INT64. Adding a SqlType constant needs a value at
        // its ordinal here, or the lookup below goes out of bounds.
        Object[] values = {"text", new byte[] {1, 2}, ID.toByteArray(), WHEN, true, "{\"a\": 1}", 1.5, 7, 9L};
        for (SqlType type : SqlType.values()) {
            // Each column is named after its type constant, so the names double as field names in
            // the document.
            schema.add(type.name(), type);
        }
        SqlRow row = new SqlRow(schema);
        for (SqlType type : SqlType.values()) {
            row.setValue(type.name(), new SqlValue(type, values[type.ordinal()]));
        }

        // On the way out, bytes become a Binary, object-id bytes become an ObjectId, and JSON text
        // becomes a parsed BasicDBObject.
        Document doc = ValueConverter.toDocument(row);
        assertEquals("text", doc.getFieldValue("TEXT"));
        assertArrayEquals(new byte[] {1, 2}, ((Binary) doc.getFieldValue("BYTES")).getData());
        assertEquals(ID, doc.getFieldValue("OBJECTID"));
        assertEquals(WHEN, doc.getFieldValue("TIMESTAMP"));
        assertEquals(true, doc.getFieldValue("BOOL"));
        assertEquals(new BasicDBObject("a", 1), doc.getFieldValue("JSON"));
        assertEquals(1.5, doc.getFieldValue("DOUBLE"));
        assertEquals(7, doc.getFieldValue("INT32"));
        assertEquals(9L, doc.getFieldValue("INT64"));

        // The columns were added in ordinal order, so the returned values line up with the same
        // ordinals.
        SqlValue[] back = ValueConverter.toSqlRow(doc, schema).getValues();
        for (SqlType type : SqlType.values()) {
            Object expected = values[type.ordinal()];
            Object actual = back[type.ordinal()].getValue();
            if (type == SqlType.JSON) {
                // JSON is compared as parsed objects, so the formatting of the regenerated text is
                // not asserted.
                assertEquals(BasicDBObject.parse((String) expected), BasicDBObject.parse((String) actual));
            } else if (expected instanceof byte[]) {
                // Arrays need assertArrayEquals because equals on arrays compares identity. The
                // type name serves as the failure message.
                assertArrayEquals((byte[]) expected, (byte[]) actual, type.name());
            } else {
                assertEquals(expected, actual, type.name());
            }
        }
    }

    @Test
    void mappedTypesNestedNamesAndPolicies() {
        SqlSchema schema = new SqlSchema();
        // The third and fourth arguments give the document field name and type. The dotted name
        // "address.city" is read back by its dotted path.
        schema.add(new SqlColumn("city", SqlType.TEXT, "address.city", FieldType.STRING));
        schema.add(new SqlColumn("qty", SqlType.TEXT, "qty", FieldType.NUMBER_INT));
        schema.add(new SqlColumn("note", SqlType.TEXT, "note", FieldType.STRING));
        SqlRow row = new SqlRow(schema);
        row.setValue("city", new SqlValue(SqlType.TEXT, "Oslo"));
        row.setValue("qty", new SqlValue(SqlType.TEXT, "42"));
        // A SqlValue without a value. Under the default options it still yields a note field
        // holding null, as checked below.
        row.setValue("note", new SqlValue(SqlType.TEXT));

        RowToDocumentOptions options = new RowToDocumentOptions();
        Document doc = ValueConverter.toDocumentWith(row, options);
        assertEquals("Oslo", doc.getFieldValue("address.city"));
        assertEquals(42, doc.getFieldValue("qty"));
        assertTrue(doc.getChildren().stream().anyMatch(c -> c.getName().equals("note") && c.getValue() == null));

        // From here on, null SQL fields are skipped, and the options object is mutated and reused
        // by every later call.
        options.setNullSqlFieldStrategy(NullHandling.SKIP_FIELD);
        row.setValue("qty", new SqlValue(SqlType.TEXT, "many"));
        // "many" cannot become an int. Under the default bad-field strategy the qty field is still
        // present, holding null, while note is now absent.
        assertNull(ValueConverter.toDocumentWith(row, options).getChange("qty").getValue());
        assertNull(ValueConverter.toDocumentWith(row, options).getChange("note"));
        options.setBadFieldStrategy(ErrorHandling.DEFAULT_VALUE);
        // DEFAULT_VALUE puts 0 in place of the unparsable int.
        assertEquals(0, ValueConverter.toDocumentWith(row, options).getFieldValue("qty"));
        options.setBadFieldStrategy(ErrorHandling.SKIP_FIELD);
        assertNull(ValueConverter.toDocumentWith(row, options).getChange("qty"));
        options.setBadFieldStrategy(ErrorHandling.SKIP_DOCUMENT);
        // SKIP_DOCUMENT makes the converter return null instead of a document.
        assertNull(ValueConverter.toDocumentWith(row, options));
        options.setBadFieldStrategy(ErrorHandling.EMPTY_DOCUMENT);
        // EMPTY_DOCUMENT returns a document with no children.
        assertFalse(ValueConverter.toDocumentWith(row, options).getChildren().iterator().hasNext());
        options.setBadFieldStrategy(ErrorHandling.ABORT);
        assertThrows(WrappedExportException.class, () -> ValueConverter.toDocumentWith(row, options));
    }
}
