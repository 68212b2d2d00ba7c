/*
 * Handles clicks on Copy Document from Target by calling the tree view's copyDocumentFrom with the
 * target side. The tree view is reached through the owning context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopyDocFromTargetListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyDocFromTargetListener object.
     *
     * @param menuAdapter
     */
    CopyDocFromTargetListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Only the DocSide argument differs from CopyDocFromSourceListener, and the tree view
        // decides what is copied.
        menuAdapter.treeView.copyDocumentFrom(DocSide.TARGET);
    }
}
