/*
 * Starts either value editing or value adding on the panel's document editor, as its context menu
 * state allows; editing an existing value is preferred when both apply, and nothing runs
 * otherwise.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.ContextMenuState;

class EditValueListener extends SelectionAdapter
{
	private final DataManView owner;
	
	EditValueListener(DataManView owner)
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
			if (cms.canEditValue()) editor.editValue();
			else if (cms.canAddValue()) editor.addValue();
		}

	}
}
