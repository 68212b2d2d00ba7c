/*
 * Clears the filter on whatever view the application window reports as current, which need not be
 * this listener's panel.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearFilterListener extends SelectionAdapter
{
	private final DataManView owner;
	
	ClearFilterListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		owner.appWindow.currentView().clearFilter();
	}
}
