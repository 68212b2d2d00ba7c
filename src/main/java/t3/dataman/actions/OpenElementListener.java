package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.actions.elements.ElementEditor;

/**
 * Invokes the open action of the panel's element editor. Does nothing when the panel has no
 * element editor.
 */
class OpenElementListener extends SelectionAdapter
{
	private final DataManView owner;

	OpenElementListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		ElementEditor editor = owner.appWindow.
			getElementEditor(owner.panel);
		
		if (editor != null) editor.openElement();
	}
}
