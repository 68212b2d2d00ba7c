package t3.utils.docsview;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import t3.utils.document.FieldType;

/**
 * The path of a node below a row or table root, one segment a name. Array elements are named by
 * their index, so self(), the one element of DocumentChange.toArrayElement(), is "0". A path of
 * one segment has no parent, but its getParent() is the empty path it resolves from.
 */
public final class NodePath {

    private static final NodePath EMPTY = new NodePath(new ArrayList<>());
    private static final NodePath SELF = of("0", null);
    /** The table root, named as the document id column shows it. */
    private static final NodePath ROOT = of("{Document id}", null);

    private final List<NodeSegment> elements;

    private NodePath(List<NodeSegment> elements) {
        this.elements = elements;
    }

    public static NodePath empty() {
        return EMPTY;
    }

    public static NodePath root() {
        return ROOT;
    }

    public static NodePath self() {
        return SELF;
    }

    public static NodePath of(String name, FieldType fieldType) {
        List<NodeSegment> list = new ArrayList<>();
        list.add(new NodeSegment(name, fieldType));
        return new NodePath(list);
    }

    public static NodePath child(NodePath parent, String name) {
        return join(parent, of(name, null));
    }

    public static NodePath join(NodePath head, NodePath tail) {
        List<NodeSegment> list = new ArrayList<>(head.elements);
        list.addAll(tail.elements);
        return new NodePath(list);
    }

    public static NodePath subPath(NodePath path, int from) {
        return new NodePath(new ArrayList<>(path.elements.subList(Math.min(from, path.elements.size()), path.elements.size())));
    }

    public List<NodeSegment> getElements() {
        return elements;
    }

    /** The last name; empty for the empty path. */
    public String getName() {
        return elements.isEmpty() ? "" : elements.get(elements.size() - 1).getName();
    }

    /** The declared type of the last segment, or null. */
    public FieldType getFieldType() {
        return elements.isEmpty() ? null : elements.get(elements.size() - 1).getFieldType().orElse(null);
    }

    public boolean hasParent() {
        return elements.size() > 1;
    }

    public NodePath getParent() {
        return elements.isEmpty() ? EMPTY : new NodePath(new ArrayList<>(elements.subList(0, elements.size() - 1)));
    }

    /** Whether this path is the given one or lies below it; names are compared. */
    public boolean isUnder(NodePath path) {
        if (path.elements.size() > elements.size()) {
            return false;
        }
        for (int i = 0; i < path.elements.size(); i++) {
            if (!path.elements.get(i).getName().equals(elements.get(i).getName())) {
                return false;
            }
        }
        return true;
    }

    /** The names joined by the separator, "." when it is null. */
    public String format(String separator) {
        return elements.stream().map(NodeSegment::getName).collect(Collectors.joining(separator == null ? "." : separator));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodePath && elements.equals(((NodePath) o).elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return format(null);
    }
}
