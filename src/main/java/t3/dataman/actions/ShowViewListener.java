/*
 * Asks the panel's document editor to show its view, skipping the call when the application window
 * returns no document editor for the panel.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowViewListener extends SelectionAdapter
{
	private final DataManView owner;
	
	ShowViewListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		DocumentEditor editor = owner.appWindow.
			getDocumentEditor(owner.panel);
		
		if (editor != null)
			editor.showView();
	}
}
