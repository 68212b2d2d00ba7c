/*
 * Handles clicks on Copy Value by asking the owning menu's tree view to copy to the clipboard with
 * CopyKind.VALUE.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class CopyValueListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyValueListener object.
     *
     * @param menuAdapter
     */
    CopyValueListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // This is the same copyToClipboard call as CopyValueAsTextListener and CopyFieldListener,
        // and only the CopyKind differs.
        menuAdapter.treeView.copyToClipboard(CopyKind.VALUE);
    }
}
