package t3.utils.schema;

import java.util.Collection;

import t3.utils.document.ArrayField;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentSubtree;

/**
 * Builds the union of the fields of sample documents: one node per field path, in the order the
 * fields are first met. A leaf keeps the first non-null value seen, so its type is known; an
 * array is an empty array node.
 */
public final class SchemaAnalyzer {

    private SchemaAnalyzer() {
    }

    /**
     * With intoArrays, the embedded documents of arrays add their fields under the array (as
     * element "0"); without it an array is one field.
     */
    public static Document analyze(Collection<Document> documents, boolean intoArrays) {
        Document schema = new Document();
        for (Document document : documents) {
            merge(schema, document, intoArrays);
        }
        return schema;
    }

    private static void merge(DocumentChange schema, DocumentChange source, boolean intoArrays) {
        for (DocumentChange field : source.getChildren()) {
            DocumentChange known = schema.getChild(field.getName());
            if (field instanceof DocumentSubtree) {
                if (!(known instanceof DocumentSubtree)) {
                    known = add(schema, new DocumentSubtree(field.getName()));
                }
                merge(known, field, intoArrays);
            } else if (field instanceof ArrayField && intoArrays) {
                if (!(known instanceof DocumentSubtree)) {
                    known = add(schema, new DocumentSubtree(field.getName()));
                }
                for (DocumentChange element : field.getChildren()) {
                    if (element instanceof DocumentSubtree) {
                        DocumentChange first = known.getChild("0");
                        if (first == null) first = ((DocumentSubtree) known).add(new DocumentSubtree("0"));
                        merge(first, element, true);
                    }
                }
            } else if (field instanceof ArrayField) {
                if (known == null) add(schema, new ArrayField(field.getName()));
            } else if (known == null || known.getValue() == null && field.getValue() != null) {
                add(schema, new DocumentChange(field.getName(), field.getValue()));
            }
        }
    }

    private static DocumentChange add(DocumentChange parent, DocumentChange child) {
        return ((DocumentSubtree) parent).add(child);
    }
}
