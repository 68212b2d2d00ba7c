package t3.utils.document;

import com.mongodb.BasicDBList;

/**
 * An array; its elements are named by their index ("0", "1", ...).
 */
public class ArrayField extends DocumentChange implements DocumentNode {

    public ArrayField(String name) {
        super(name, null);
    }

    /**
     * Appends an element under the next index, which becomes its name.
     */
    public DocumentChange add(DocumentChange element) {
        String index = String.valueOf(children.size());
        element.name = index;
        return attach(index, element);
    }

    public DocumentChange getArrayElement(String indexName) {
        return getChild(indexName);
    }

    public Iterable<DocumentChange> getElements() {
        return getChildren();
    }

    public Object getFullPath() {
        return getFieldName();
    }

    @Override
    public Object getValue() {
        BasicDBList list = new BasicDBList();
        children.values().forEach(child -> list.add(child.getValue()));
        return list;
    }

    @Override
    public FieldType getFieldType() {
        return FieldType.ARRAY;
    }
}
