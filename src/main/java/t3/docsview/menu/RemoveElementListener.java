package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles clicks on Remove Element by calling removeSelection on the tree view held by the owning
 * context menu.
 */
class RemoveElementListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of RemoveElementListener object.
     *
     * @param menuAdapter
     */
    RemoveElementListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // RemoveFieldListener makes the same call, so the two differ only in the menu entry they
        // are attached to.
        menuAdapter.treeView.removeSelection();
    }
}
