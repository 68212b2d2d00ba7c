package t3.utils.gui;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

/**
 * A node of a LazyTreeWidget. Its children arrive through a future; the node's label is its
 * toString().
 */
public interface AsyncTreeNode {

    /**
     * The children, possibly still loading; may be null for a node without children.
     */
    CompletableFuture<List> getChildrenFuture();

    boolean hasChildren();

    Image getImage();
}
