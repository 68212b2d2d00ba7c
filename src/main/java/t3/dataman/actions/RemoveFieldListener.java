/*
 * Removes a field through the panel's document editor when its context menu state allows removing
 * either a field or an element; both cases call the same removeField method.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.ContextMenuState;

class RemoveFieldListener extends SelectionAdapter
{
	private final DataManView owner;
	
	RemoveFieldListener(DataManView owner)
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
			if (cms.canRemoveField() || cms.canRemoveElement())
				editor.removeField();
		}
	}
}
