/*
 * Handles clicks on Copy Document to Target by calling the tree view's copyDocumentTo with the
 * target side. The tree view is taken from the owning context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopyDocToTargetListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyDocToTargetListener object.
     *
     * @param menuAdapter
     */
    CopyDocToTargetListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The From listeners pass a side to copyDocumentFrom, while this one passes TARGET to
        // copyDocumentTo.
        menuAdapter.treeView.copyDocumentTo(DocSide.TARGET);
    }
}
