/*
 * A public selection handler that is built from the tree view itself rather than from the context
 * menu, so it can be attached to controls outside this package. Each click copies the selection
 * with the source side as origin.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.view.DocSide;
import t3.utils.docsview.DocsTreeView;

public class CopySelectedFromSourceListener extends SelectionAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeView treeView;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of CopySelectedFromSourceListener object.
     *
     * @param treeView
     */
    public CopySelectedFromSourceListener(DocsTreeView treeView)
    {
        this.treeView = treeView;
    }

    //~ Methods .................................................................

    @Override
    public void widgetSelected(SelectionEvent event)
    {
        // This is the same call that CopySelectedToTargetListener makes through the menu.
        treeView.copySelectedFrom(DocSide.SOURCE);
    }
}
