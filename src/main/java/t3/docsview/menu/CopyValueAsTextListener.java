/*
 * Handles clicks on Copy Value As Text by asking the owning menu's tree view to copy to the
 * clipboard with CopyKind.VALUE_AS_TEXT.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class CopyValueAsTextListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyValueAsTextListener object.
     *
     * @param menuAdapter
     */
    CopyValueAsTextListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // This is the same copyToClipboard call as CopyValueListener and CopyFieldListener, and
        // only the CopyKind differs.
        menuAdapter.treeView.copyToClipboard(CopyKind.VALUE_AS_TEXT);
    }
}
