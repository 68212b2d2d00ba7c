/*
 * Decides what a SQL NULL in a column adds to its document. process emits a null change or a
 * default-value change, or nothing for SKIP_FIELD. The default comes from
 * ErrorHandling.defaultValue, so a NULL and a failed conversion yield the same value for the same
 * column.
 */
package t3.utils.export.sqlmongo;

import java.util.function.Consumer;

import t3.utils.document.DocumentChange;
import t3.veltavio.schema.SqlColumn;

/**
 * What a SQL NULL adds to its document. The serialization strings are stored in the wizard
 * settings.
 */
public enum NullHandling {
    NULL("null", "Insert null"),
    SKIP_FIELD("skipField", "Leave the field out"),
    DEFAULT_VALUE("default", "Insert the type's default value");

    private final String serializationString;
    private final String description;

    NullHandling(String serializationString, String description) {
        this.serializationString = serializationString;
        this.description = description;
    }

    public String getSerializationString() {
        return serializationString;
    }

    public String getUserFriendlyDescription() {
        return description;
    }

    /**
     * Unknown text or null gives null rather than a fallback constant.
     */
    public static NullHandling fromSerializationString(String text) {
        for (NullHandling handling : values()) {
            if (handling.serializationString.equals(text)) {
                return handling;
            }
        }
        return null;
    }

    public void process(SqlColumn column, Consumer<DocumentChange> changes) {
        // SKIP_FIELD matches neither branch, so the consumer is never called and the field is
        // absent from the document.
        if (this == NULL) {
            changes.accept(new DocumentChange(column.getMongoName(), null));
        } else if (this == DEFAULT_VALUE) {
            // Example: a NUMBER_LONG column with a NULL value gets 0L under its Mongo name.
            changes.accept(new DocumentChange(column.getMongoName(), ErrorHandling.defaultValue(column)));
        }
    }
}
