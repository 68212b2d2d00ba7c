/*
 * Handles clicks on Delete Document by calling deleteDocument on the tree view held by the owning
 * context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DeleteDocumentListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of DeleteDocumentListener object.
     *
     * @param menuAdapter
     */
    DeleteDocumentListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // DocsTreeContextMenu attaches this listener only when the menu state allows deleting, and
        // binds the entry to Shift+Delete.
        menuAdapter.treeView.deleteDocument();
    }
}
