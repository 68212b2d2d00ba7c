/*
 * Triggers a document refresh on the application window; no panel is passed, so the window decides
 * what gets refreshed.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshDocumentsListener extends SelectionAdapter
{
	private final DataManView owner;
	
	RefreshDocumentsListener(DataManView owner)
	{
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent se)
	{
		owner.appWindow.refreshDocuments();
	}
}
