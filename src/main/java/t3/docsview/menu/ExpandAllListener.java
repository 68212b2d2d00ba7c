package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

/**
 * Handles clicks on Expand All by expanding the tree through the owning context menu's tree view,
 * then writing a debug log line.
 */
class ExpandAllListener extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of ExpandAllListener object.
     *
     * @param menuAdapter
     */
    ExpandAllListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        menuAdapter.treeView.expandAll();
        // This is logged after expandAll returns, so the message appears only if that call did not
        // throw.
        Logger.debug("All expanded");
    }
}
