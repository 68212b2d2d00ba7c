/*
 * Handles clicks on Copy Selected to Source by calling the owning menu's tree view with
 * copySelectedFrom.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;

class CopySelectedToSourceListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopySelectedToSourceListener object.
     *
     * @param menuAdapter
     */
    CopySelectedToSourceListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Copying to the source is expressed as copying from TARGET. It mirrors
        // CopySelectedToTargetListener, which passes SOURCE.
        menuAdapter.treeView.copySelectedFrom(DocSide.TARGET);
    }
}
