/*
 * Handles clicks on Copy Document from Source by calling the tree view's copyDocumentFrom with the
 * source side. The tree view is reached through the owning context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopyDocFromSourceListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyDocFromSourceListener object.
     *
     * @param menuAdapter
     */
    CopyDocFromSourceListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Only the DocSide argument differs from CopyDocFromTargetListener, and the tree view
        // decides what is copied.
        menuAdapter.treeView.copyDocumentFrom(DocSide.SOURCE);
    }
}
