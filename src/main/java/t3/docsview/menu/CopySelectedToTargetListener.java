/*
 * Handles clicks on Copy Selected to Target by calling the owning menu's tree view with
 * copySelectedFrom.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopySelectedToTargetListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopySelectedToTargetListener object.
     *
     * @param menuAdapter
     */
    CopySelectedToTargetListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Copying to the target is expressed as copying from SOURCE. It mirrors
        // CopySelectedToSourceListener, which passes TARGET.
        menuAdapter.treeView.copySelectedFrom(DocSide.SOURCE);
    }
}
