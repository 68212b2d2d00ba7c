/*
 * Adds nothing to its parent: the inherited write already omits the key when the node is a
 * Document.
 */
package t3.utils.json.bson;

/**
 * Multi-line top-level document.
 */
class DocumentSerializer extends DocumentSubtreeSerializer {

    DocumentSerializer(final JsonSerializer ser) {
        super(ser);
    }
}
