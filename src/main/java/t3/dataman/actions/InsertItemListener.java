/*
 * Sends an insert-item request to the panel's document editor, fetched from the application window
 * on each selection, and does nothing if none exists.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertItemListener extends SelectionAdapter
{
	private final DataManView owner;
	
	InsertItemListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		DocumentEditor editor = owner.appWindow.
			getDocumentEditor(owner.panel);
		
		if (editor != null)
			editor.insertItem();
	}
}
