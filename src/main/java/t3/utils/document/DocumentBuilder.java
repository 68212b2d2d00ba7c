/*
 * Turns a list of flat named fields into one Document tree. When sub-documents are allowed, build
 * splits each name on dots, finds or creates a DocumentSubtree for each segment but the last, and
 * attaches the field under that last segment. It collects every clash before throwing a single
 * exception. With the EXACT array strategy, toArrays then turns embedded documents whose keys run
 * 0..n-1 into ArrayField nodes, working from the deepest level up.
 */
package t3.utils.document;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import t3.utils.export.sqlmongo.EmptyDocumentException;

/**
 * Builds a document from flat fields. With sub-documents allowed, "a.b" becomes the field b of
 * the embedded document a; with the EXACT array strategy an embedded document whose keys are
 * exactly 0, 1, 2, ... becomes an array.
 */
public class DocumentBuilder {
    private final DocumentOptions options;

    public DocumentBuilder(DocumentOptions options) {
        this.options = options;
    }

    public Document build(List<DocumentChange> changes) {
        if (changes.isEmpty()) {
            throw new EmptyDocumentException("no fields", null);
        }
        Document doc = new Document();
        Map<String, String> errors = new LinkedHashMap<>();
        for (DocumentChange change : changes) {
            // The -1 limit keeps trailing empty segments, so "a." splits into "a" and "", and the
            // empty last segment becomes the field's name.
            String[] parts = options.isAllowSubDocuments() ? change.getName().split("\\.", -1) : new String[] {change.getName()};
            DocumentSubtree parent = doc;
            for (int i = 0; i < parts.length - 1 && parent != null; i++) {
                DocumentChange next = parent.getChild(parts[i]);
                if (next == null) {
                    next = parent.add(new DocumentSubtree(parts[i]));
                }
                // A segment that already names a leaf cannot hold children, so parent becomes null
                // and the loop stops; the field is then reported as a clash, e.g. field "a"
                // followed by "a.b".
                parent = next instanceof DocumentSubtree ? (DocumentSubtree) next : null;
            }
            String last = parts[parts.length - 1];
            if (parent == null || parent.getChild(last) != null) {
                errors.put(change.getName(), "Field \"" + change.getName() + "\" clashes with another field");
            } else {
                // DocumentSubtree.add keys children by getName, so the change must be renamed to
                // its last segment before it is added.
                change.name = last;
                parent.add(change);
            }
        }
        // The map is keyed by the full dotted name, so one exception reports every clashing field.
        if (!errors.isEmpty()) {
            throw new DocumentConversionException("Fields clash: " + errors.keySet(), errors);
        }
        if (options.getArrayStrategy() == ArrayCreationStrategy.EXACT) {
            toArrays(doc);
        }
        return doc;
    }

    /**
     * Replaces, depth first, each embedded document keyed 0..n-1 by an array.
     */
    private static void toArrays(DocumentChange node) {
        for (DocumentChange child : new ArrayList<>(node.getChildren())) {
            // Children are converted first, so inner indexed documents are already arrays when
            // their parent is checked.
            toArrays(child);
            // The exact class check leaves Document and ArrayField nodes as they are; only plain
            // embedded documents can become arrays.
            if (child.getClass() == DocumentSubtree.class && isIndexed(child)) {
                ArrayField array = new ArrayField(child.getName());
                child.getChildren().forEach(array::add);
                // Attaching under the same key replaces the subtree in its parent's LinkedHashMap
                // without changing the field order.
                node.attach(child.getName(), array);
            }
        }
    }

    private static boolean isIndexed(DocumentChange node) {
        int i = 0;
        for (DocumentChange child : node.getChildren()) {
            if (!child.getName().equals(String.valueOf(i++))) return false;
        }
        // An empty embedded document stays a document; keys "0","1" pass, while "0","2" or a first
        // key of "1" fail.
        return i > 0;
    }
}
