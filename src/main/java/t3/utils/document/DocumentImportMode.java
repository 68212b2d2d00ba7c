package t3.utils.document;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

import app.veltavio.ConversionOptions;
import t3.utils.export.sqlmongo.ErrorHandling;

/**
 * Checks the field types of an import against what SQL values can become, before any row is read.
 * Under the ABORT error policy a type no value can take stops the import at once; the other
 * policies let each value fail and handle it as they say.
 */
public class DocumentImportMode {

    private static final Set<FieldType> IMPORTABLE = EnumSet.of(FieldType.UNDEFINED, FieldType.NULL, FieldType.STRING,
            FieldType.NUMBER_INT, FieldType.NUMBER_LONG, FieldType.NUMBER, FieldType.NUMBER_DECIMAL, FieldType.BOOLEAN,
            FieldType.DATE, FieldType.TIMESTAMP, FieldType.OBJECT_ID, FieldType.BINARY, FieldType.OBJECT, FieldType.ARRAY,
            FieldType.SYMBOL, FieldType.CODE, FieldType.REGEX);

    private final ConversionOptions options;

    public DocumentImportMode(ConversionOptions options) {
        this.options = options;
    }

    public static boolean isImportable(FieldType type) {
        return IMPORTABLE.contains(type);
    }

    /**
     * Returns the types no SQL value can become; throws for them under the ABORT policy.
     */
    public List<FieldType> apply(Stream<FieldType> columnTypes) {
        List<FieldType> refused = columnTypes.filter(type -> !IMPORTABLE.contains(type)).distinct().collect(Collectors.toList());
        if (!refused.isEmpty()) {
            if (options.getErrorPolicy() == ErrorHandling.ABORT) {
                throw new IllegalArgumentException("SQL values cannot be imported as " + refused);
            }
            Logger.warn("SQL values cannot be imported as {}: {}", refused, options.getErrorPolicy().getUserFriendlyDescription());
        }
        return refused;
    }
}
