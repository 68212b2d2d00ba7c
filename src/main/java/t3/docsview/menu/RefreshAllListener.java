package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

/**
 * Handles clicks on Refresh All by calling refresh on the owning menu's tree view, then writing a
 * debug log line.
 */
class RefreshAllListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of RefreshAllListener object.
     *
     * @param menuAdapter
     */
    RefreshAllListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The menu enables this entry only when canRefreshAll holds, and binds it to Ctrl/Cmd+R.
        menuAdapter.treeView.refresh();
        // This is logged after refresh returns, so the message appears only if that call did not
        // throw.
        Logger.debug("All refreshed");
    }
}
