/*
 * Switches the active documents view to tree mode and, only when isTreeMode then confirms it,
 * selects the tree button and clears the table and JSON buttons; with no active view nothing
 * changes.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.ViewMode;

class TreeViewListener extends SelectionAdapter
{
	private final DataManView owner;
	
	TreeViewListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		DocsView view = owner.activeDocs();
		if (view == null) return;
		view.setViewMode(ViewMode.TREE);
		
		if (view.isTreeMode())
		{
			owner.treeButton.setSelection(true);
			owner.tableButton.setSelection(false);
			owner.jsonButton.setSelection(false);
		}
	}
}
