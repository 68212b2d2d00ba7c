package t3.utils.document;

import com.mongodb.BasicDBObject;

/**
 * An embedded document. Its value is built from its children.
 */
public class DocumentSubtree extends DocumentChange implements DocumentNode {

    public DocumentSubtree(String name) {
        super(name, null);
    }

    /**
     * Adds or replaces the child of the same name.
     */
    public DocumentChange add(DocumentChange child) {
        return attach(child.getName(), child);
    }

    @Override
    public Object getValue() {
        BasicDBObject obj = new BasicDBObject();
        children.forEach((key, child) -> obj.put(key, child.getValue()));
        return obj;
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.OBJECT;
    }
}
