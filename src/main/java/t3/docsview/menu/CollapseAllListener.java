/*
 * Handles clicks on Collapse All by collapsing the tree through the owning context menu's tree
 * view, then writing a debug log line.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.pmw.tinylog.Logger;

class CollapseAllListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CollapseAllListener object.
     *
     * @param menuAdapter
     */
    CollapseAllListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        menuAdapter.treeView.collapseAll();
        // This is logged after collapseAll returns, so the message appears only if that call did
        // not throw.
        Logger.debug("All collapsed");
    }
}
