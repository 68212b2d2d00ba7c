package t3.utils.document;

/**
 * Options for building documents from flat fields.
 */
public interface DocumentOptions {
    ArrayCreationStrategy getArrayStrategy();

    /**
     * Whether dotted field names become embedded documents.
     */
    boolean isAllowSubDocuments();
}
