/*
 * Represents a collection under a DatabaseNode in the export tree; every constructor registers the
 * new node in its parent's child list, which also marks that parent as no longer a leaf.
 */
package app.utils.export;

import java.nio.file.Path;

import app.utils.CheckState;

class CollectionNode extends ExportNode {

    CollectionNode(String name, CheckState state, DatabaseNode parent){
        super(name, state, parent);
        // Registration happens here in the constructor, so the parent must be non-null; there is
        // no separate attach step.
        parent.addChild(this);
    }

    CollectionNode(String name, DatabaseNode parent){
        super(name, parent);
        parent.addChild(this);
    }

    CollectionNode(String collectionName, DatabaseNode parent, DataSource source){
        super(collectionName, parent);
        addSource(source);
        parent.addChild(this);
    }

    CollectionNode(String collectionName, DatabaseNode parent, Path sourceFile){
        this(collectionName, parent, FileImportSource.fromPath(sourceFile));
    }

    @Override
    public String toString(){
        return getParent().getName() + "." + getName();
    }

    public String getTargetDatabaseName() {
        return getParent().getName();
    }

    public String getTargetCollectionName() {
        return getName();
    }
}
