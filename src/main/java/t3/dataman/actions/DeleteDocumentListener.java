/*
 * Runs a delete action on the panel's document editor: the whole document when the context allows
 * it, otherwise the selected items, otherwise nothing.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.ContextMenuState;

class DeleteDocumentListener extends SelectionAdapter
{
	private final DataManView owner;
	
	DeleteDocumentListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		DocumentEditor editor = owner.appWindow.
			getDocumentEditor(owner.panel);
		
		if (editor != null)
		{
			ContextMenuState cms = editor.getContextMenuState();
			// Document deletion wins over item removal when both are allowed.
			if (cms.canDeleteDocument()) editor.deleteDocument();
			else if (cms.canRemoveItems()) 
				editor.removeSelectedItems();
		}
	}
}
