/*
 * Runs SchemaPreviewModel against both test servers. It reads the column schema of "orders" and
 * converts the table's rows into documents, one item per column. It then checks values, null
 * handling, type errors and the schema built from a subset of items. The items from getItems are
 * edited in place and passed back to convertRows and buildSchema, so each edit carries into every
 * later call.
 */
package t3.veltavio.schema;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import com.mongodb.BasicDBObject;

import org.bson.types.Binary;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.veltavio.SqlConnection;
import app.veltavio.SqlFormat;
import app.veltavio.TableInfo;
import t3.utils.connman.SqlConnectionStore;
import t3.utils.document.Document;
import t3.utils.document.DocumentConversionException;
import t3.utils.document.FieldType;
import t3.utils.export.sqlmongo.ErrorHandling;
import t3.utils.export.sqlmongo.NullHandling;
import t3.utils.properties.PropertyStore;
import t3.veltavio.connman.SqlTestHosts;

class SchemaPreviewModelTest {

    @TempDir
    Path dir;

    @Test
    void mapsColumnsAndPreviewsFirstRows() throws Exception {
        for (SqlFormat format : Arrays.asList(SqlFormat.MYSQL, SqlFormat.POSTGRES)) {
            SqlTestHosts.createTables(format);
            try (SqlConnection connection = new SqlConnectionStore(dir.resolve("p.xml")).connect(SqlTestHosts.profile(format), null)) {
                TableInfo orders = connection.getTableNames().stream()
                        .filter(t -> t.getName().equals("orders") && !"information_schema".equals(t.getSchemaName())).findFirst().get();
                SqlSchema schema = orders.getTableSchemaFuture().get(20, TimeUnit.SECONDS);
                // One type per column in table order; the JSON column maps to JSON on PostgreSQL
                // but to TEXT on MariaDB, where it is LONGTEXT.
                assertEquals(Arrays.asList(SqlType.INT32, SqlType.TEXT, SqlType.TEXT, SqlType.INT64, SqlType.DOUBLE, SqlType.BOOL,
                        SqlType.TIMESTAMP, SqlType.BYTES, format.isPostgres() ? SqlType.JSON : SqlType.TEXT),
                        schema.getColumns().stream().map(SqlColumn::getSqlType).collect(Collectors.toList()));

                SchemaPreviewModel model = new SchemaPreviewModel(connection, schema, PropertyStore.open(100000, dir.resolve("w").toFile()));
                List<SchemaColumnItem> items = model.getItems();
                // Item 2 is city, and a dotted name places it inside a nested address document.
                items.get(2).setFieldName("address.city");
                RowToDocumentOptions options = new RowToDocumentOptions();
                List<Document> docs = model.convertRows(items, 10, options);
                // A limit of 10 still gives two documents, since orders holds only rows 1 and 2.
                assertEquals(2, docs.size());
                Document first = docs.get(0);
                assertEquals("Oslo", first.getFieldValue("address.city"));
                assertEquals(5000000000L, first.getFieldValue("qty"));
                assertEquals(true, first.getFieldValue("paid"));
                assertEquals(new Date(1600000000000L), first.getFieldValue("created"));
                assertArrayEquals(new byte[] {1, 2, 3}, ((Binary) first.getFieldValue("data")).getData());
                // PostgreSQL's JSON value becomes a nested document, while MariaDB's text stays a
                // string.
                assertEquals(format.isPostgres() ? new BasicDBObject("color", "red") : "{\"color\": \"red\"}", first.getFieldValue("extra"));
                assertNull(docs.get(1).getFieldValue("item"));

                options.setNullSqlFieldStrategy(NullHandling.SKIP_FIELD);
                // With SKIP_FIELD the null fields of row 2 are left out, and only id, its one
                // non-null column, remains.
                assertEquals(1, ((Document) model.convertRows(items, 10, options).get(1)).getChildren().size());
                // qty holds 5000000000, above the int maximum of 2147483647, so forcing NUMBER_INT
                // fails on the first row; ABORT turns that failure into an exception that names
                // the failing field for each row.
                items.get(3).setFieldType(FieldType.NUMBER_INT);
                options.setBadFieldStrategy(ErrorHandling.ABORT);
                DocumentConversionException error = assertThrows(DocumentConversionException.class,
                        () -> model.convertRows(items, 1, options));
                assertEquals(Arrays.asList("qty"), List.copyOf(error.getRowErrors().keySet()));
                // A schema built from the city item alone keeps the renamed field as its one
                // column.
                assertEquals("address.city", model.buildSchema(items.subList(2, 3)).getColumn(0).getMongoName());
            }
        }
    }
}
