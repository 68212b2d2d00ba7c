/*
 * Switches the panel's current editing control into editing mode on selection; when the panel
 * returns no editing control the event is ignored.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.widgets.controls.EditingControl;

class EnableEditingListener extends SelectionAdapter
{
	private final DataManView owner;

	EnableEditingListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		EditingControl editingControl = owner.panel.editingControl();
		if (editingControl != null) editingControl.setEditing(true);
	}
}
