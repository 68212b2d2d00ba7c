/*
 * Handles clicks on the Add Field/Value entry by passing each one to the tree view held by the
 * owning context menu.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddFieldListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of AddFieldListener object.
     *
     * @param menuAdapter
     */
    AddFieldListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // Unlike AddElementListener there is no mode check, so this entry always adds a field or
        // value.
        menuAdapter.treeView.addFieldValue();
    }
}
