/*
 * Handles clicks on Edit Value / Type by calling editValueType on the tree view held by the owning
 * context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditValueTypeListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of EditValueTypeListener object.
     *
     * @param menuAdapter
     */
    EditValueTypeListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // This is attached only when editing the value is not allowed but editing its type is, and
        // it shares the label and Ctrl/Cmd+E with EditValueListener.
        menuAdapter.treeView.editValueType();
    }
}
