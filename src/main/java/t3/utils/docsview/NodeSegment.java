package t3.utils.docsview;

import java.util.Objects;
import java.util.Optional;

import t3.utils.document.FieldType;

/**
 * One name of a NodePath, with the field type the node must have when one is declared.
 */
public final class NodeSegment {

    private final String name;
    private final FieldType fieldType;

    public NodeSegment(String name, FieldType fieldType) {
        this.name = name;
        this.fieldType = fieldType;
    }

    public String getName() {
        return name;
    }

    public Optional<FieldType> getFieldType() {
        return Optional.ofNullable(fieldType);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeSegment && Objects.equals(name, ((NodeSegment) o).name) && fieldType == ((NodeSegment) o).fieldType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, fieldType);
    }
}
