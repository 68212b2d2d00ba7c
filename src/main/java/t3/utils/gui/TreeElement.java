/*
 * Mutable tree built from the top down. addChild creates each child and sets its parent link, so
 * getParent walks up and getChildren walks down. The name identifies a child for findChild, while
 * the label is what is shown.
 */
package t3.utils.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * A node of a simple tree: its data, a name that identifies it among its siblings, and a label.
 */
public class TreeElement {

    private final Object data;
    private final String name;
    private final String label;
    /**
     * Set only by addChild; stays null for an element made with the constructor, which is how
     * roots are recognised.
     */
    private TreeElement parent;
    private final List<TreeElement> children = new ArrayList<>();

    public TreeElement(Object data, String name, String label) {
        this.data = data;
        this.name = name;
        this.label = label;
    }

    /**
     * Returns the new child, so deeper levels can be added to it; duplicate names are accepted.
     */
    public TreeElement addChild(Object data, String name, String label) {
        TreeElement child = new TreeElement(data, name, label);
        child.parent = this;
        children.add(child);
        return child;
    }

    public Optional<TreeElement> findChild(String name) {
        // Linear search; with duplicate names the first child added wins, and Objects.equals also
        // lets a null name match.
        return children.stream().filter(c -> Objects.equals(c.name, name)).findFirst();
    }

    public Object getData() {
        return data;
    }

    public String getLabel() {
        return label;
    }

    public TreeElement getParent() {
        return parent;
    }

    /**
     * The live list: adding to it directly skips the parent link that addChild sets.
     */
    public List<TreeElement> getChildren() {
        return children;
    }
}
