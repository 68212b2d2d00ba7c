/*
 * Turns editing off on the panel's current editing control when selected; nothing happens if the
 * panel reports no such control.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.controls.EditingControl;

class ClearEditingListener extends SelectionAdapter
{
	private final DataManView owner;

	ClearEditingListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		EditingControl editingControl = owner.panel.editingControl();
		if (editingControl != null) editingControl.setEditing(false);
	}
}
