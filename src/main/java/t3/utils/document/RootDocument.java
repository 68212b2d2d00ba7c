package t3.utils.document;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

/**
 * The root list of documents of a result set: the input of the tree and table views.
 */
public class RootDocument {
    private final String name;
    private final List<Document> documents = new ArrayList<>();
    private boolean visible;
    private String key;

    public RootDocument(String name) {
        this.name = name;
    }

    public static RootDocument create(String name) {
        return new RootDocument(name);
    }

    public String getName() {
        return name;
    }

    public void add(Document doc) {
        documents.add(doc);
    }

    public void addAll(Collection<? extends Document> docs) {
        documents.addAll(docs);
    }

    public List<Document> getDocuments() {
        return documents;
    }

    public int size() {
        return documents.size();
    }

    /**
     * Whether the root itself is shown as the single top-level item.
     */
    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * The node to expand first: the root when it is shown, else its first document.
     */
    public Object getTopNode() {
        return visible ? this : documents.isEmpty() ? null : documents.get(0);
    }

    /**
     * The key under which view settings of this result set are stored, if it has one.
     */
    public Optional<String> getKey() {
        return Optional.ofNullable(key);
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return name;
    }
}
