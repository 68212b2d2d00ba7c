/*
 * Builds CSV text with Commons CSV, using the options' delimiter, quote character and LF or CRLF
 * line ends. The column list is fixed once. It comes from selectedFields when they are given;
 * otherwise it comes from the top-level keys of the first document formatted, and that first call
 * also emits the header line. Each column is looked up by dotted path. A null becomes "" or
 * "null", and other values go through DocumentConverter.formatValue, with control characters
 * optionally escaped.
 */
package t3.utils.transfer.documents.target.format;

import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.csv.CSVFormat;

import t3.utils.document.Document;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.mongo.DocumentConverter;

/**
 * A CSV line per document with the selected fields (dotted paths) as columns; without a
 * selection, the first document's fields. Values that are not text or numbers are written in
 * their single-line shell form.
 */
public class CsvFormatter implements DocumentFormatter {
    private final CsvOptions options;
    private final CSVFormat format;
    private final String lineEnd;
    /**
     * Not final: it stays null until the columns are known, then the first format call sets it
     * when no fields were selected.
     */
    private List<String> fields;

    public CsvFormatter(CsvOptions options) {
        this.options = options;
        this.lineEnd = options.isUnixLF ? "\n" : "\r\n";
        this.format = CSVFormat.DEFAULT.builder().setDelimiter(options.delimiter).setQuote(options.encapsulator)
                .setRecordSeparator(lineEnd).build();
        this.fields = options.selectedFields == null || options.selectedFields.isEmpty() ? null : new ArrayList<>(options.selectedFields);
    }

    @Override
    public String header() {
        // The header stays empty while fields is null; in that case the first format call supplies
        // it instead.
        return fields != null && options.isAddColHeaders ? format.format(fields.toArray()) + lineEnd : "";
    }

    @Override
    public String format(Document document, DBObject dbObject, long index) {
        DBObject doc = dbObject != null ? dbObject : DocumentConverter.toDBObject(document);
        String header = "";
        if (fields == null) {
            // Only the first document's keys become columns. Extra keys in later documents are
            // dropped, and keys they lack become empty or "null".
            fields = new ArrayList<>(doc.keySet());
            header = header();
        }
        List<String> values = new ArrayList<>();
        for (String field : fields) {
            Object value = DocumentFormatter.valueAt(doc, field);
            // valueAt gives null both for a missing path and for a stored null, so the two are
            // written alike.
            String text = value == null ? (options.exportNullFieldsAsEmptyStrings ? "" : "null") : DocumentConverter.formatValue(value);
            values.add(options.isEscapeControlChars ? escapeControlChars(text) : text);
        }
        return header + format.format(values.toArray()) + lineEnd;
    }

    private static String escapeControlChars(String text) {
        StringBuilder out = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '\n') out.append("\\n");
            else if (c == '\r') out.append("\\r");
            else if (c == '\t') out.append("\\t");
            else if (c < 0x20) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.toString();
    }
}
