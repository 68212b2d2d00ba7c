package app.utils.export;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import app.utils.CheckState;

/**
 * A database node in the export tree.
 */
class DatabaseNode extends ExportNode {

    /**
     * Starts as a leaf. Adding the first collection clears the flag, and setLeaf can change it
     * independently of the child list.
     */
    private boolean leaf = true;
    private final List<ExportNode> children = new ArrayList<>();

    DatabaseNode(String name, CheckState state){
        super(name, state);
    }

    DatabaseNode(String databaseName, CheckState state, DataSource source){
        super(databaseName, state);
        addSource(source);
    }

    DatabaseNode(String databaseName, CheckState importStatus, Path sourceFile) {
        this(databaseName, importStatus, FileImportSource.fromPath(sourceFile));
    }

    @Override
    public List<ExportNode> getChildren() {
        return children;
    }

    protected void addChild(CollectionNode child) {
        leaf = false;
        children.add(child);
    }

    /**
     * Takes the one state all children share, or MIDDLE when they differ. With no children the
     * state is left as it was, e.g. children TRUE and TRUE give TRUE.
     */
    public void updateState(){
        // Fetch the distinct states of the children
        var states = getChildren().stream().map(ExportNode::getState).distinct().collect(Collectors.toList());
        // If we have only one state, this is the state for the database
        if (states.size() == 1) {
            setState(states.get(0));
        }
        else if (states.size() > 1) {
            // Otherwise the children are mixed, so the database is shown as partly checked
            setState(CheckState.MIDDLE);
        }
    }


    public boolean isLeaf() {
        return leaf;
    }

    public void setLeaf(boolean leaf) {
        this.leaf = leaf;
    }
}
