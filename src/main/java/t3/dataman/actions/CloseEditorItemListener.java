/*
 * Asks the panel's document editor to close its item; when the application window finds no
 * document editor for the panel, the selection is ignored.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseEditorItemListener extends SelectionAdapter
{
	private final DataManView owner;
	
	CloseEditorItemListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		DocumentEditor editor = owner.appWindow.
			getDocumentEditor(owner.panel);
		
		if (editor != null)
			editor.closeItem();
	}
}
