/*
 * Handles clicks on Copy Additional Elements from Source by calling the tree view's
 * copyAdditionalElementsFrom with the source side. The tree view is reached through the owning
 * context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopyElemsFromSourceListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyElemsFromSourceListener object.
     *
     * @param menuAdapter
     */
    CopyElemsFromSourceListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Only the DocSide argument differs from CopyElemsFromTargetListener.
        menuAdapter.treeView.copyAdditionalElementsFrom(DocSide.SOURCE);
    }
}
