package t3.utils.document;

/**
 * A top-level document. Its name is a display name, not a field key.
 */
public class Document extends DocumentSubtree {

    public Document() {
        super(null);
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The field at a dotted path, e.g. "address.city"; null when any part is missing.
     */
    public DocumentChange getChange(String fieldName) {
        DocumentChange node = getChild(fieldName);
        if (node == null && fieldName.indexOf('.') > 0) {
            node = this;
            for (String part : fieldName.split("\\.")) {
                node = node.getChild(part);
                if (node == null) break;
            }
        }
        return node;
    }

    public Object getFieldValue(String fieldName) {
        DocumentChange field = getChange(fieldName);
        return field == null ? null : field.getValue();
    }

    public Object getId() {
        return getFieldValue("_id");
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.DOCUMENT;
    }

    @Override
    public String toString() {
        return String.valueOf(name);
    }
}
