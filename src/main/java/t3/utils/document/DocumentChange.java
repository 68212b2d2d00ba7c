package t3.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * One field of a document: a name and a value under a parent. Leaves hold their value; the
 * container subclasses hold children in insertion order, keyed by name (array elements by index).
 */
public class DocumentChange {
    protected String name;
    protected Object value;
    protected DocumentChange parent;
    protected final Map<String, DocumentChange> children = new LinkedHashMap<>();

    public DocumentChange(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    /**
     * The dotted path from the owning document, e.g. "address.lines.0".
     */
    public String getFieldName() {
        StringBuilder path = new StringBuilder();
        for (DocumentChange node : getAncestors()) {
            if (path.length() > 0) path.append('.');
            path.append(node.getName());
        }
        return path.toString();
    }

    public Object getValue() {
        return value;
    }

    public FieldType getFieldType() {
        return FieldType.of(value);
    }

    public boolean hasParent() {
        return parent != null;
    }

    public DocumentChange getParent() {
        return parent;
    }

    public DocumentChange getChild(String childName) {
        return children.get(childName);
    }

    public Collection<DocumentChange> getChildren() {
        return new ArrayList<>(children.values());
    }

    /**
     * The document this node belongs to, or null for a node outside any document.
     */
    public Document getDocument() {
        DocumentChange node = this;
        while (node != null && !(node instanceof Document)) {
            node = node.parent;
        }
        return (Document) node;
    }

    /**
     * The nodes from the document's child down to this node; empty for a document.
     */
    public List<DocumentChange> getAncestors() {
        LinkedList<DocumentChange> path = new LinkedList<>();
        for (DocumentChange node = this; node != null && !(node instanceof Document); node = node.parent) {
            path.addFirst(node);
        }
        return path;
    }

    /**
     * This node as the only element ("0") of an anonymous array; the node itself is not moved.
     */
    public DocumentChange toArrayElement() {
        ArrayField array = new ArrayField(null);
        array.children.put("0", this);
        return array;
    }

    public boolean isArrayLike() {
        return getFieldType() == FieldType.ARRAY || getFieldType() == FieldType.ARRAY_DOCUMENT;
    }

    /**
     * Array elements have no name of their own in JSON.
     */
    public boolean isAnonymous() {
        return parent instanceof ArrayField;
    }

    protected DocumentChange attach(String key, DocumentChange child) {
        child.parent = this;
        children.put(key, child);
        return child;
    }

    @Override
    public String toString() {
        return name + " : " + getValue();
    }
}
