/*
 * A bucket node that adds itself to its folder when it is constructed.
 */
package t3.utils.connectiontree;

public class GridFsBucket extends NamedTreeItem {

    public GridFsBucket(String name, BucketFolder folder) {
        super(name, folder);
        folder.addChild(this);
    }

}
