/*
 * Reads a CSV source and turns each record into a document. init must run first: it opens the
 * source through a counting reader, builds the parser from the delimiter, quote and trim options,
 * skips the leading lines and reads the header row. readRows and processAllRecords pull from the
 * same record iterator, so rows taken for a preview are not seen by a later import unless init
 * runs again. toObject names each column, drops skipped or ignored ones, applies the empty-field
 * strategy, converts the text by its ConversionType, and nests the value on dots unless
 * noNestedFields is set.
 */
package t3.utils.export.csv;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.bson.types.ObjectId;
import org.joda.time.DateTime;

import app.utils.export.ContentSource;
import app.utils.export.ConversionType;
import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.mongo.DocumentConverter;

/**
 * Turns the records of a CSV source into documents following the import options: the header names
 * the fields ("a.b" makes a sub-document unless noNestedFields), each column is converted to its
 * ConversionType (AUTO guesses), skipped columns are left out, and empty fields follow the
 * empty-field strategy.
 */
public class DocumentReaderFromCsv implements AutoCloseable {
    private final ContentSource source;
    private final CsvOptions options;
    private CSVParser parser;
    private Iterator<CSVRecord> records;
    private List<String> headers;
    /**
     * Volatile because the reading thread updates it while another thread may poll it for
     * progress; it counts characters passed through the reader, not encoded bytes.
     */
    private volatile long bytesRead;

    public DocumentReaderFromCsv(ContentSource source, CsvOptions options) throws IOException {
        this.source = source;
        this.options = options;
    }

    /** Opens the source, skips the first lines and reads the header row unless there is none. */
    public void init() throws IOException {
        // Closing any earlier parser first lets init be called again to start over with a new
        // reader.
        close();
        // Both read methods are overridden because the parser may call either one; only positive
        // results are added, so end of stream (-1) is never counted.
        Reader reader = new FilterReader(source.getReader()) {
            @Override
            public int read() throws IOException {
                int c = super.read();
                if (c >= 0) bytesRead++;
                return c;
            }

            @Override
            public int read(char[] buf, int off, int len) throws IOException {
                int n = super.read(buf, off, len);
                if (n > 0) bytesRead += n;
                return n;
            }
        };
        // The parser ignores surrounding spaces only when both trims are on; otherwise trim()
        // strips just the side that was asked for.
        parser = CSVFormat.DEFAULT.builder().setDelimiter(options.delimiter).setQuote(options.encapsulator)
                .setIgnoreSurroundingSpaces(options.trimLeadingSpaces && options.trimTrailingSpaces).get().parse(reader);
        records = parser.iterator();
        // Skipping stops early if the file has fewer records than skipLines.
        for (int i = 0; i < options.skipLines && records.hasNext(); i++) records.next();
        headers = new ArrayList<>();
        // With noHeader, or with no records left, headers stays empty and getFieldNames falls back
        // to field1..fieldN.
        if (!options.noHeader && records.hasNext()) records.next().forEach(h -> headers.add(trim(h)));
        options.csvHeaders = new ArrayList<>(headers);
    }

    /** The header names read by init, or field1..fieldN for a file without a header. */
    public List<String> getFieldNames(int columns) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < columns; i++) {
            // When overwriteHeaders is set it replaces the file's header entirely; an empty or
            // missing name at index i becomes "field" + (i+1), e.g. an unnamed third column is
            // field3.
            List<String> given = options.overwriteHeaders != null ? options.overwriteHeaders : headers;
            names.add(i < given.size() && !given.get(i).isEmpty() ? given.get(i) : "field" + (i + 1));
        }
        return names;
    }

    /** The next raw records (at most max), for previews; init must have run. */
    public List<List<String>> readRows(int max) {
        List<List<String>> rows = new ArrayList<>();
        while (rows.size() < max && records.hasNext()) {
            List<String> row = new ArrayList<>();
            records.next().forEach(v -> row.add(trim(v)));
            rows.add(row);
        }
        return rows;
    }

    public void processAllRecords(CsvRecordConsumer consumer) throws InterruptedException {
        while (records.hasNext()) {
            // hasNext was just checked, so readRows(1) returns exactly one row.
            List<String> row = readRows(1).get(0);
            consumer.onRecord(DocumentConverter.toDocument(toObject(row), ""));
        }
    }

    /** Builds one record's object; its columns are converted as the options say. */
    public BasicDBObject toObject(List<String> row) {
        BasicDBObject obj = new BasicDBObject();
        List<String> names = getFieldNames(row.size());
        for (int i = 0; i < row.size(); i++) {
            // Skipped columns keep their position, so later columns still line up with names and
            // the per-column option arrays.
            if (flag(options.skipFields, i) || flag(options.ignoredFields, i)) continue;
            String text = row.get(i);
            Object value;
            if (text.isEmpty()) {
                // SKIP_FIELD leaves the field out; MAKE_NULL stores null; any other strategy
                // stores the empty string.
                if (options.emptyFieldImportStrategy == CsvOptions.EmptyFieldImportStrategy.SKIP_FIELD) continue;
                value = options.emptyFieldImportStrategy == CsvOptions.EmptyFieldImportStrategy.MAKE_NULL ? null : "";
            } else {
                // A column with no type, or past the end of the array, is converted as AUTO.
                ConversionType type = options.conversionTypes != null && i < options.conversionTypes.length && options.conversionTypes[i] != null
                        ? options.conversionTypes[i] : ConversionType.AUTO;
                value = convert(text, type);
            }
            put(obj, names.get(i), value);
        }
        return obj;
    }

    private void put(BasicDBObject obj, String name, Object value) {
        if (options.noNestedFields || !name.contains(".")) {
            // Without nesting, any dots in the name are replaced by DOT_REPLACEMENT, so the key
            // holds no dot.
            obj.put(name.replace(".", CsvOptions.DOT_REPLACEMENT), value);
            return;
        }
        String[] path = name.split("\\.");
        BasicDBObject parent = obj;
        for (int i = 0; i < path.length - 1; i++) {
            Object child = parent.get(path[i]);
            // A missing or non-object value on the path is replaced by a new object: column "a" =
            // 1 followed by "a.b" = 2 leaves a as {b: 2}.
            if (!(child instanceof BasicDBObject)) parent.put(path[i], child = new BasicDBObject());
            parent = (BasicDBObject) child;
        }
        parent.put(path[path.length - 1], value);
    }

    /** Converts one field's text; a text that can't be read as the type throws NumberFormatException. */
    Object convert(String text, ConversionType type) {
        switch (type) {
            case STRING: return text;
            case INT32: return Integer.valueOf(text.trim());
            case INT64: return Long.valueOf(text.trim());
            case DOUBLE: return Double.valueOf(text.trim());
            case BOOLEAN: return Boolean.valueOf(text.trim());
            case DATE: return new DateTime(text.trim()).toDate();
            case OBJECT_ID: return new ObjectId(text.trim());
            default:
                String t = text.trim();
                // AUTO tries types in a fixed order. Up to 9 digits gives an Integer and 10 to 18
                // digits a Long, so "1234567890" becomes a Long. An integer of 19 or more digits
                // matches nothing below and stays text.
                if (t.matches("-?\\d{1,9}")) return Integer.valueOf(t);
                if (t.matches("-?\\d{10,18}")) return Long.valueOf(t);
                // A decimal needs a point followed by digits, e.g. "1.5" or ".5e3"; "1." and "1e5"
                // stay text.
                if (t.matches("-?\\d*\\.\\d+([eE][-+]?\\d+)?")) return Double.valueOf(t);
                if (t.equals("true") || t.equals("false")) return Boolean.valueOf(t);
                // Bracketed text becomes an array only if it parses as a JSON list; a parse error
                // or any other result keeps it as text.
                if (!options.noArrays && t.startsWith("[") && t.endsWith("]")) {
                    try {
                        Object parsed = JSON.parse(t);
                        if (parsed instanceof BasicDBList) return parsed;
                    } catch (RuntimeException e) {
                        // not an array: kept as text
                    }
                }
                // Only ISO date-times with a T and an explicit zone, Z or an offset such as
                // +02:00, become dates; a bare date stays text.
                if (t.matches("\\d{4}-\\d{2}-\\d{2}T[\\d:.]+(Z|[+-]\\d{2}:?\\d{2})")) return new Date(new DateTime(t).getMillis());
                // The untrimmed text is returned, so any spaces that trim() kept survive.
                return text;
        }
    }

    private String trim(String s) {
        // Each side is stripped only when its own option is set.
        if (options.trimLeadingSpaces) s = s.replaceAll("^\\s+", "");
        if (options.trimTrailingSpaces) s = s.replaceAll("\\s+$", "");
        return s;
    }

    private static boolean flag(Boolean[] flags, int i) {
        // A missing array, an index past its end, or a null entry all count as not flagged.
        return flags != null && i < flags.length && Boolean.TRUE.equals(flags[i]);
    }

    public long getTotalSize() {
        return source.getSize();
    }

    public long getBytesRead() {
        return bytesRead;
    }

    @Override
    public void close() {
        try {
            if (parser != null) parser.close();
        } catch (IOException e) {
            // nothing left to read from
        }
        // The parser is set to null so a second close does nothing.
        parser = null;
    }
}
