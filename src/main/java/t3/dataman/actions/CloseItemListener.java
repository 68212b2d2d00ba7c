/*
 * Passes each selection to the application window, which closes the item shown in this listener's
 * panel.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseItemListener extends SelectionAdapter
{
	private final DataManView owner;
	
	CloseItemListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		this.owner.appWindow.closeItem(owner.panel);
	}
}
