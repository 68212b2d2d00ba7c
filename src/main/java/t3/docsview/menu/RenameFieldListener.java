package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Handles clicks on Rename Field by calling renameField on the tree view held by the owning
 * context menu.
 */
class RenameFieldListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of RenameFieldListener object.
     *
     * @param menuAdapter
     */
    RenameFieldListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The menu attaches this under Re&name Field... with Shift+F2, and only when
        // canRenameField holds.
        menuAdapter.treeView.renameField();
    }
}
