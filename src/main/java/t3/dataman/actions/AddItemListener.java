/*
 * Runs one add action on the panel's document editor, picking it from the editor's context menu
 * state; without an editor nothing happens.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.ContextMenuState;

class AddItemListener extends SelectionAdapter
{
	private final DataManView owner;
	
	AddItemListener(DataManView owner)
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
			// Field is checked before element and column, so when several are allowed only the
			// first match runs.
			if (cms.canAddField()) editor.addField();
			else if (cms.canAddElement()) editor.addElement();
			else if (cms.canAddColumn()) editor.addColumn();
		}
	}
}
