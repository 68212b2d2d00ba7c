/*
 * Handles clicks on Copy Field from Source by calling the tree view's copyFieldFrom with the
 * source side. The tree view is reached through the owning context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopyFieldFromSourceListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyFieldFromSourceListener object.
     *
     * @param menuAdapter
     */
    CopyFieldFromSourceListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Only the DocSide argument differs from CopyFieldFromTargetListener, and the tree view
        // decides which field is copied.
        menuAdapter.treeView.copyFieldFrom(DocSide.SOURCE);
    }
}
