/*
 * Handles clicks on the add entry of the tree's context menu. It reaches the host view and the
 * tree view through the owning menu, and on each click it picks between adding an element and
 * adding a field or value according to the host's mode.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddElementListener
    extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeContextMenu menuAdapter;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of AddElementListener object.
     *
     * @param menuAdapter
     */
    AddElementListener(DocsTreeContextMenu menuAdapter)
    {
        this.menuAdapter = menuAdapter;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // The mode is read when the entry is clicked, not when the menu was built.
        if (menuAdapter.docsView.isAddElementMode()) {
            menuAdapter.treeView.addElement();
        } else {
            menuAdapter.treeView.addFieldValue();
        }
    }
}
