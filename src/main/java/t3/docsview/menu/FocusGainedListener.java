/*
 * Forwards focus gains on a control to the tree view's onTreeFocusGained. Focus losses fall
 * through to FocusAdapter's empty default and are ignored.
 */
package t3.docsview.menu;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import t3.utils.docsview.DocsTreeView;

public class FocusGainedListener extends FocusAdapter
{
    //~ Instance fields .........................................................

    final DocsTreeView treeView;

    //~ Constructors ............................................................

    /**
     * Creates a new instance of FocusGainedListener object.
     *
     * @param treeView
     */
    public FocusGainedListener(DocsTreeView treeView)
    {
        // The listener is public and takes the tree view directly, so it needs no context menu to
        // be attached.
        this.treeView = treeView;
    }

    //~ Methods .................................................................

    @Override
    public void focusGained(FocusEvent event)
    {
        treeView.onTreeFocusGained();
    }
}
