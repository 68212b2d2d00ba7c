package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringEscapeUtils;

import app.utils.export.ExportOptions;
import app.utils.export.ConversionType;
import app.utils.export.DataFormat;
import app.utils.export.ImportSummarySource;
import t3.utils.document.DocumentChange;
import t3.utils.properties.PropertyStore;

/**
 * Container object with import / export options for CSV
 */
public class CsvOptions implements ExportOptions, ImportSummarySource {

    /**
     * What an import makes of an empty CSV field. The ordinal is saved: keep the order.
     */
    public enum EmptyFieldImportStrategy {
        MAKE_NULL("Import as null"),
        MAKE_EMPTY_STRING("Import as empty string"),
        SKIP_FIELD("Leave the field out");

        private final String description;

        EmptyFieldImportStrategy(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * What to do with empty fields.
     */
    public EmptyFieldImportStrategy emptyFieldImportStrategy = EmptyFieldImportStrategy.MAKE_NULL;

    /** Which character to use as the delimiter value. */
    public char delimiter = ',';

    /** String/char encapsulator. */
    public Character encapsulator = '"';

    /** If true the exporter must replace all control characters. */
    public boolean isEscapeControlChars = false;

    /** If true then <code>null</code> fields will not be exported, they'll just be empty! */
    public boolean exportNullFieldsAsEmptyStrings = true;

    /** True if we need column headers, false otherwise. */
    public boolean isAddColHeaders = true;

    /** List of selected fields to export. */
    public List<String> selectedFields = new ArrayList<>();

    /**
     * If true, arrays are not detected on import.
     */
    public boolean noArrays = false;

    /**
     * If true, the document structure is not inferred from the field names on import.
     */
    public boolean noNestedFields = false;

    /**
     * Flags for fields that are skipped.
     */
    public Boolean[] skipFields;

    /**
     * Flags for headers that are ignored.
     */
    public Boolean[] ignoredFields;

    /**
     * Type conversions set on the imported fields.
     */
    public ConversionType[] conversionTypes;

    /**
     * Indicates if the CSV has no header row.
     */
    public boolean noHeader = false;

    /**
     * How many lines of rows to skip on import.
     */
    public int skipLines = 0;

    /**
     * Headers read from the CSV.
     */
    public List<String> csvHeaders = null;

    /**
     * Headers that replace the ones read from the CSV.
     */
    public List<String> overwriteHeaders = null;

    /** Parse error flag. */
    public boolean parseError = false;

    /** Indicates if we need to trim leading spaces or not, on parse. */
    public boolean trimLeadingSpaces = false;

    /** Indicates if we need to trim trailing spaces or not, on parse. */
    public boolean trimTrailingSpaces = false;

    /** Indicates if Unix line feeds are used. */
    public boolean isUnixLF = true;

    /** The name of the current CSV preset. */
    public String csvPreset = "Default";

    public CsvOptions() {

    }

    /**
     * Copy constructor. Lists and arrays are copied, so the copy can change without affecting the
     * source, and null stays null. The elements themselves are shared.
     */
    public CsvOptions(CsvOptions that) {

        this.emptyFieldImportStrategy = that.emptyFieldImportStrategy;
        this.delimiter = that.delimiter;
        this.encapsulator = that.encapsulator;
        this.isEscapeControlChars = that.isEscapeControlChars;
        this.exportNullFieldsAsEmptyStrings = that.exportNullFieldsAsEmptyStrings;
        this.isAddColHeaders = that.isAddColHeaders;
        this.selectedFields = that.selectedFields != null ? new ArrayList<>(that.selectedFields) : null;
        this.noArrays = that.noArrays;
        this.noNestedFields = that.noNestedFields;
        this.skipFields = that.skipFields != null ? Arrays.copyOf(that.skipFields, that.skipFields.length) : null;
        this.ignoredFields = that.ignoredFields != null ? Arrays.copyOf(that.ignoredFields, that.ignoredFields.length) : null;
        this.conversionTypes = that.conversionTypes != null ? Arrays.copyOf(that.conversionTypes, that.conversionTypes.length) : null;
        this.noHeader = that.noHeader;
        this.skipLines = that.skipLines;
        this.csvHeaders = that.csvHeaders != null ? new ArrayList<>(that.csvHeaders) : null;
        this.overwriteHeaders = that.overwriteHeaders != null ? new ArrayList<>(that.overwriteHeaders) : null;
        this.parseError = that.parseError;
        this.trimLeadingSpaces = that.trimLeadingSpaces;
        this.trimTrailingSpaces = that.trimTrailingSpaces;
        this.isUnixLF = that.isUnixLF;
        this.csvPreset = that.csvPreset;
    }

    /** The DOT (.) field name replacement */
    public static final String DOT_REPLACEMENT = "_";

    /** Property store node name of the CSV options. */
    private static final String PROPERTY_STORE_NODE_NAME = "CsvOptions";

    /**
     * Read the CSV options from the already created property store.
     */
    public CsvOptions(PropertyStore configurer) {

        // Every key is read under this child node. save writes under the same node name, so the
        // two must stay in step.
        final PropertyStore c = configurer.getChild(PROPERTY_STORE_NODE_NAME);

        // Load the options
        try {
            // Stored as an ordinal. An out-of-range index or any read failure lands in the catch
            // and keeps MAKE_NULL. Reordering the enum changes what stored values mean.
            emptyFieldImportStrategy = EmptyFieldImportStrategy.values()[
                    c.getInteger("emptyFieldImportStrategy", emptyFieldImportStrategy.ordinal())
                    ];
        } catch (Exception ex) {
            // Keep the default value.
        }

        // Each read falls back to the field's current value, so a missing key keeps the
        // initializer default. selectedFields, skipLines, headers and the flag and conversion
        // arrays are not read here and keep their defaults.
        delimiter = c.getChar("delimiter", delimiter);
        encapsulator = c.getChar("encapsulator", encapsulator);
        isEscapeControlChars = c.getBoolean("isEscapeControlChars", isEscapeControlChars);
        exportNullFieldsAsEmptyStrings = c.getBoolean("exportNullFieldsAsEmptyStrings", exportNullFieldsAsEmptyStrings);
        isAddColHeaders = c.getBoolean("isAddColHeaders", isAddColHeaders);
        noArrays = c.getBoolean("noArrays", noArrays);
        noNestedFields = c.getBoolean("noNestedFields", noNestedFields);
        noHeader = c.getBoolean("noHeader", noHeader);
        parseError = c.getBoolean("parseError", parseError);
        trimLeadingSpaces = c.getBoolean("trimLeadingSpaces", trimLeadingSpaces);
        trimTrailingSpaces = c.getBoolean("trimTrailingSpaces", trimTrailingSpaces);
        isUnixLF = c.getBoolean("isUnixLF", isUnixLF);
        csvPreset = c.getProperty("csvPreset", csvPreset);
    }

    /**
     * Replaces the selection with the field names in iteration order. An empty collection just
     * clears it.
     */
    public void setSelectedFields(Collection<DocumentChange> collection) {

        this.selectedFields.clear();

        for (DocumentChange field : collection) {
            this.selectedFields.add(field.getFieldName());
        }
    }

    @Override
    public void generateExportSummary(StringBuilder summary) {

        summary.append("Export format:\n\t");

        // The delimiter goes through escapeJava so a tab prints as the text \t rather than as
        // blank space.
        summary
            .append(String.format("CSV\n\n\tDelimiter: %s\n\tEncapsulator: %c\n\tEscape control characters: %b\n\tLeave null fields empty: %b\n\tAdd column headers: %b\n",
                    StringEscapeUtils.escapeJava(Character.toString(delimiter)), encapsulator, isEscapeControlChars,
                    exportNullFieldsAsEmptyStrings, isAddColHeaders));

        summary.append("\nSelected fields:\n");

        selectedFields.forEach(field -> summary.append("\t").append(field).append("\n"));
    }

    @Override
    public void generateImportSummary(StringBuilder summary) {

        // Detection options are shown inverted: noArrays=false prints "Detect arrays: true".
        summary.append(String.format("CSV Format\n\tDelimiter: %s\n\tEncapsulator: %c\n\tEscape control characters: %b\n\tHandle empty fields: %s\n\tDetect arrays: %b\n\tInfer document structure: %b\n\tTrim leading spaces: %b\n\tTrim trailing spaces: %b\n\tSkip first <n> lines: %d",
                StringEscapeUtils.escapeJava(Character.toString(delimiter)), encapsulator, isEscapeControlChars,
                emptyFieldImportStrategy.getDescription(), !noArrays, !noNestedFields, trimLeadingSpaces,
                trimTrailingSpaces, skipLines));

        summary.append("\n");
    }

    @Override
    public DataFormat getFormat() {
        return DataFormat.CSV;
    }

    /**
     * Writes the same keys the PropertyStore constructor reads, with the empty-field strategy stored
     * as its ordinal.
     */
    public void save(PropertyStore configurer) {

        final PropertyStore c = configurer.getChild(PROPERTY_STORE_NODE_NAME);

        c.setProperty("emptyFieldImportStrategy", emptyFieldImportStrategy.ordinal());
        c.setProperty("delimiter", delimiter);
        c.setProperty("encapsulator", encapsulator);
        c.setProperty("isEscapeControlChars", isEscapeControlChars);
        c.setProperty("exportNullFieldsAsEmptyStrings", exportNullFieldsAsEmptyStrings);
        c.setProperty("isAddColHeaders", isAddColHeaders);
        c.setProperty("noArrays", noArrays);
        c.setProperty("noNestedFields", noNestedFields);
        c.setProperty("noHeader", noHeader);
        c.setProperty("parseError", parseError);
        c.setProperty("trimLeadingSpaces", trimLeadingSpaces);
        c.setProperty("trimTrailingSpaces", trimTrailingSpaces);
        c.setProperty("isUnixLF", isUnixLF);
        c.setProperty("csvPreset", csvPreset);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CsvOptions that = (CsvOptions) o;
        // Equality covers every field, including the ones that save does not persist.
        return delimiter == that.delimiter &&
            Objects.equals(encapsulator, that.encapsulator) &&
            isEscapeControlChars == that.isEscapeControlChars &&
            exportNullFieldsAsEmptyStrings == that.exportNullFieldsAsEmptyStrings &&
            isAddColHeaders == that.isAddColHeaders &&
            noArrays == that.noArrays &&
            noNestedFields == that.noNestedFields &&
            noHeader == that.noHeader &&
            skipLines == that.skipLines &&
            parseError == that.parseError &&
            trimLeadingSpaces == that.trimLeadingSpaces &&
            trimTrailingSpaces == that.trimTrailingSpaces &&
            isUnixLF == that.isUnixLF &&
            csvPreset.equals(that.csvPreset) &&
            emptyFieldImportStrategy == that.emptyFieldImportStrategy &&
            Objects.equals(selectedFields, that.selectedFields) &&
            Arrays.equals(skipFields, that.skipFields) &&
            Arrays.equals(ignoredFields, that.ignoredFields) &&
            Arrays.equals(conversionTypes, that.conversionTypes) &&
            Objects.equals(csvHeaders, that.csvHeaders) &&
            Objects.equals(overwriteHeaders, that.overwriteHeaders);
    }

    @Override
    public int hashCode() {

        // The arrays are hashed separately by content. Passing them to Objects.hash would use
        // identity hashes and break agreement with Arrays.equals in equals.
        int result = Objects
            .hash(emptyFieldImportStrategy, delimiter, encapsulator, isEscapeControlChars, exportNullFieldsAsEmptyStrings, isAddColHeaders,
                selectedFields, noArrays, noNestedFields, noHeader, skipLines, csvHeaders, overwriteHeaders, parseError, trimLeadingSpaces,
                trimTrailingSpaces, isUnixLF, csvPreset);

        // Folds each array in with the same 31-multiplier scheme that Objects.hash uses.
        result = 31 * result + Arrays.hashCode(skipFields);
        result = 31 * result + Arrays.hashCode(ignoredFields);
        result = 31 * result + Arrays.hashCode(conversionTypes);

        return result;
    }

    /**
     * Register the necessary converters of object CsvOptions.
     */
    public static void registerConverters(XStream xStream) {
        // The alias makes the serialized element name "CsvOptions" instead of the full class name.
        // Changing the constant changes the stored form.
        xStream.registerConverter(new CsvOptionsConverter());
        xStream.aliasType(PROPERTY_STORE_NODE_NAME, CsvOptions.class);
    }

}
