/*
 * Handles clicks on Copy Field to Clipboard by asking the owning menu's tree view to copy to the
 * clipboard with CopyKind.FIELD.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.CopyKind;

class CopyFieldListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopyFieldListener object.
     *
     * @param menuAdapter
     */
    CopyFieldListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // CopyValueListener and CopyValueAsTextListener make this same copyToClipboard call and
        // differ only in the CopyKind they pass.
        menuAdapter.treeView.copyToClipboard(CopyKind.FIELD);
    }
}
