/*
 * Handles clicks on Copy Additional Elements to Source by calling the tree view's
 * copyAdditionalElementsTo with the source side. The tree view is taken from the owning context
 * menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopyElemsToSourceListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyElemsToSourceListener object.
     *
     * @param menuAdapter
     */
    CopyElemsToSourceListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Only the DocSide argument differs from CopyElemsToTargetListener.
        menuAdapter.treeView.copyAdditionalElementsTo(DocSide.SOURCE);
    }
}
