package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles clicks on Refresh Difference by calling refreshDifference on the tree view held by the
 * owning context menu.
 */
class RefreshDifferenceListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of RefreshDifferenceListener object.
     *
     * @param menuAdapter
     */
    RefreshDifferenceListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // This entry exists only when canRefreshDifference holds, and it is bound to
        // Ctrl/Cmd+Shift+R.
        menuAdapter.treeView.refreshDifference();
    }
}
