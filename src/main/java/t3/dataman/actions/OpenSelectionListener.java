/*
 * Asks the application window to open whatever is selected in this listener's panel; the selection
 * event itself is not read.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenSelectionListener extends SelectionAdapter
{
	private final DataManView owner;
	
	OpenSelectionListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		owner.appWindow.openSelection(
			owner.panel);
	}
}
