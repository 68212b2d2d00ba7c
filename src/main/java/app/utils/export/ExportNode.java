package app.utils.export;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import app.utils.CheckState;

/**
 * A node in the export tree
 */
class ExportNode {

    // If this is a root node with no parent - e.g. a Database, then parent is null
    private final ExportNode parent;

    /**
     * The name the node was created with
     */
    private final String originalName;

    /**
     * The current name
     */
    private String name;

    /**
     * The check state of the node, used in the GUI
     */
    private CheckState state = CheckState.TRUE;

    /**
     * The data sources of this node
     */
    private final List<DataSource> sources = new ArrayList<>();

    /**
     * The original name is fixed here. Later renames change only name, so isUnchanged and equals
     * keep comparing against this value.
     */
    protected ExportNode(String name, CheckState state, ExportNode parent) {
        originalName = name;
        this.name = name;
        this.state = state;
        this.parent = parent;
    }

    protected ExportNode(String name, CheckState state){
        this(name, state, null);
    }

    protected ExportNode(String name, ExportNode parent){
        this(name, CheckState.TRUE, parent);
    }

    public ExportNode getParent(){
        return this.parent;
    }


    public boolean isRoot() {
        return getParent() == null;
    }

    /**
     * A root maps to a whole database with no collection name. A child maps to a collection under
     * its parent's current name, so a renamed database carries through to its collections.
     */
    public ImportMapping toImportMapping(){
        var source = getSource();
        if (parent == null)
            return new ImportMapping(getName(), null, source);
        else
            return new ImportMapping(parent.getName(), getName(), source);
    }

    public String getOriginalName() {
        return originalName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Whether the name is still the original one
     */
    public boolean isUnchanged(){
        return getName().equals(getOriginalName());
    }

    public boolean hasUnchangedChildren(){
        // True for a node with no children, since allMatch on an empty stream is true.
        return getChildren().stream().allMatch(ExportNode::isUnchanged);
    }

    public void setState(CheckState state) {
        this.state = state;
    }

    public CheckState getState() {
        return state;
    }

    /**
     * Null sources are dropped, so constructors can pass a source that may be absent.
     */
    public void addSource(DataSource source) {
        if (source == null) {
            return;
        }
        sources.add(source);
    }

    public List<DataSource> getSources() {
        return sources;
    }

    @Deprecated
    public DataSource getSource() {
        // With several sources only the first one added is returned. With none, null is returned.
        if (sources.size() > 1) Logger.error("Multiple sources found, only the FIRST will be used");
        return sources.stream().findFirst().orElse(null);
    }

    /**
     * Nodes have no children by default. DatabaseNode overrides this with its own list.
     */
    public List<ExportNode> getChildren(){
        return Collections.emptyList();
    }

    public boolean hasChildren(){
        return !getChildren().isEmpty();
    }

    @Override
    public String toString(){
        return getName();
    }

    @Override
    public int hashCode(){
        return Objects.hash(getOriginalName(), getParent(), getClass());
    }

    @Override
    public boolean equals(Object o) {
        // Nodes of different classes (e.g. a database and a collection) are never equal
        if (o == null || !this.getClass().equals(o.getClass())) {
           return false;
        }
        var other = (ExportNode) o;
        // Equality follows the original name and, recursively, the parent, so renaming a node does
        // not change which nodes are equal.
        return Objects.equals(getOriginalName(), other.getOriginalName()) && Objects.equals(getParent(), other.getParent());
    }
}
