/*
 * Round-trips JSON, CSV and SQL export options through the XStream that XStreamFactory.create
 * builds, requiring equal objects afterwards. The CSV case covers a tab delimiter, a null
 * encapsulator, a list of dotted field names and an enum choice.
 */
package t3.utils.export.formatoptions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import com.thoughtworks.xstream.XStream;

import app.utils.XStreamFactory;
import app.utils.export.DataFormat;
import app.veltavio.SqlFormat;

/**
 * The export options survive the program's XStream, nulls and tab delimiters included.
 */
class FormatOptionsConverterTest {
    /**
     * The factory's XStream is used so its setup, not a bare XStream's, is what gets tested.
     */
    final XStream xstream = XStreamFactory.create();

    @Test
    void optionsRoundTrip() {
        JsonOptions json = new JsonOptions(DataFormat.JSON_MONGOEXPORT);
        json.exportAsArray = true;
        assertEquals(json, xstream.fromXML(xstream.toXML(json)));

        CsvOptions csv = new CsvOptions();
        csv.delimiter = '\t';
        csv.encapsulator = null;
        csv.selectedFields = Arrays.asList("item", "address.city");
        csv.emptyFieldImportStrategy = CsvOptions.EmptyFieldImportStrategy.SKIP_FIELD;
        String xml = xstream.toXML(csv);
        // The XML is passed as the failure message to show what was written when the options
        // differ.
        assertEquals(csv, xstream.fromXML(xml), xml);

        SqlOptions sql = new SqlOptions();
        sql.sqlFormat = SqlFormat.POSTGRES;
        sql.tableName = "orders";
        sql.useAutoPrimaryKey = true;
        assertEquals(sql, xstream.fromXML(xstream.toXML(sql)));
    }
}
