/*
 * Handles clicks on Edit Value / Type by calling editValue on the tree view held by the owning
 * context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditValueListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of EditValueListener object.
     *
     * @param menuAdapter
     */
    EditValueListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The menu attaches this listener when canEditValue holds; otherwise it uses
        // EditValueTypeListener under the same label.
        menuAdapter.treeView.editValue();
    }
}
