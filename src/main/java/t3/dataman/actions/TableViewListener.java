/*
 * Puts the active documents view into table mode and syncs the three view buttons so only the
 * table button is selected. The buttons change only when isTableMode confirms the switch, so a
 * refused switch leaves them as they were.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.ViewMode;

class TableViewListener extends SelectionAdapter
{
	private final DataManView owner;
	
	TableViewListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		DocsView view = owner.activeDocs();
		if (view == null) return;
		view.setViewMode(ViewMode.TABLE);
		
		if (view.isTableMode())
		{
			owner.treeButton.setSelection(false);
			owner.tableButton.setSelection(true);
			owner.jsonButton.setSelection(false);
		}
	}
}
