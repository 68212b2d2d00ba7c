/*
 * Switches the active documents view to JSON mode and, only if the view confirms it is now in that
 * mode, makes the JSON toggle the only selected view button.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.DocsView;
import t3.utils.docsview.ViewMode;

class JsonViewListener extends SelectionAdapter
{
	private final DataManView owner;
	
	JsonViewListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		DocsView view = owner.activeDocs();
		// With no active documents view the buttons are left untouched.
		if (view == null) return;
		view.setViewMode(ViewMode.JSON);
		
		if (view.isJsonMode())
		{
			owner.treeButton.setSelection(false);
			owner.tableButton.setSelection(false);
			owner.jsonButton.setSelection(true);
		}
	}
}
