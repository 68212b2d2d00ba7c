/*
 * Adds nothing to its parent: the inherited write already omits the key when the node is a
 * Document.
 */
package t3.utils.json.bson;

/**
 * Single-line top-level document.
 */
class DocumentJsonSerializer extends DocumentSubtreeJsonSerializer {

    DocumentJsonSerializer(final JsonSerializer ser) {
        super(ser);
    }
}
