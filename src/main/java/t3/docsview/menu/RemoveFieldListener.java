package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles clicks on Remove Field by calling removeSelection on the tree view held by the owning
 * context menu.
 */
class RemoveFieldListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of RemoveFieldListener object.
     *
     * @param menuAdapter
     */
    RemoveFieldListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // RemoveElementListener makes the same call, and the menu shows this entry in preference
        // to Remove Element.
        menuAdapter.treeView.removeSelection();
    }
}
