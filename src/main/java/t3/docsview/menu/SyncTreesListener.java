/*
 * Handles selection events by asking the tree view to synchronise the two trees given at
 * construction. It is public and built without the context menu, so it can be attached to any
 * widget that fires selection events. Each event passes the same pair of trees.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Tree;
import t3.utils.docsview.DocsTreeView;

public class SyncTreesListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeView treeView;
    /**
     * Both trees stay fixed for the listener's lifetime. They are passed to syncTrees on every
     * event, source first and target second.
     */
    final Tree sourceTree;
    final Tree targetTree;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of SyncTreesListener object.
     *
     * @param treeView
     * @param sourceTree
     * @param targetTree
     */
    public SyncTreesListener(
        DocsTreeView treeView,
        Tree sourceTree,
        Tree targetTree)
    {
        this.treeView = treeView;
        this.sourceTree = sourceTree;
        this.targetTree = targetTree;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        treeView.syncTrees(sourceTree, targetTree);
    }
}
