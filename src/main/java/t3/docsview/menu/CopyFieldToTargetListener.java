/*
 * Handles clicks on Copy Field to Target by calling the tree view's copyFieldTo with the target
 * side. The tree view is taken from the owning context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopyFieldToTargetListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyFieldToTargetListener object.
     *
     * @param menuAdapter
     */
    CopyFieldToTargetListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Only the DocSide argument differs from CopyFieldToSourceListener, and the tree view
        // decides which field is copied.
        menuAdapter.treeView.copyFieldTo(DocSide.TARGET);
    }
}
