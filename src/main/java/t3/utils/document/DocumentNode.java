package t3.utils.document;

/**
 * Marks the nodes that can hold children: documents, embedded documents and arrays.
 */
public interface DocumentNode {
}
