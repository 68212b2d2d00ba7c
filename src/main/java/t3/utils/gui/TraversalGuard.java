package t3.utils.gui;

/**
 * Implemented by controls that decide themselves whether the focus may move on.
 */
public interface TraversalGuard {

    boolean canTraverseNext();

    boolean canTraversePrevious();
}
