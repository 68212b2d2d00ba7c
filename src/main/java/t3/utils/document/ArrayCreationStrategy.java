/*
 * Each constant pairs a serialization string with a user-facing description.
 * fromSerializationString maps stored text back to a constant, and getHelpText returns fixed
 * explanatory text with an example.
 */
package t3.utils.document;

/**
 * How sub-documents whose keys are array indices are turned into arrays.
 */
public enum ArrayCreationStrategy {
    NONE("none", "Never create arrays"),
    EXACT("exact", "Create arrays from keys 0, 1, 2, ...");

    private final String serializationString;
    private final String description;

    ArrayCreationStrategy(String serializationString, String description) {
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
     * The constant with that serialization string, or null.
     */
    public static ArrayCreationStrategy fromSerializationString(String text) {
        for (ArrayCreationStrategy s : values()) {
            // Matching is exact and case-sensitive; unknown text, including null, falls through to
            // a null result that callers must handle.
            if (s.serializationString.equals(text)) return s;
        }
        return null;
    }

    public static String getHelpText() {
        return "Field names such as \"tags.0\" and \"tags.1\" become the array \"tags\" when the embedded\n"
            + "document's keys are exactly 0, 1, 2, ... in order; otherwise it stays a document.";
    }
}
