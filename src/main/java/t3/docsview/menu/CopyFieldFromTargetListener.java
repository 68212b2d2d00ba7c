/*
 * Handles clicks on Copy Field from Target by calling the tree view's copyFieldFrom with the
 * target side. The tree view is reached through the owning context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopyFieldFromTargetListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyFieldFromTargetListener object.
     *
     * @param menuAdapter
     */
    CopyFieldFromTargetListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Only the DocSide argument differs from CopyFieldFromSourceListener, and the tree view
        // decides which field is copied.
        menuAdapter.treeView.copyFieldFrom(DocSide.TARGET);
    }
}
