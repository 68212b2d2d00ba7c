package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import app.utils.Refreshable;

/**
 * Refreshes the current view when its tree or its control has focus. Otherwise it refreshes the panel's
 * current control.
 */
class RefreshListener extends SelectionAdapter
{
	private final DataManView owner;
	
	RefreshListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		Control tree = owner.appWindow.getConnectionTree().
			getTreeView().getTree();
		
		Control viewControl = owner.appWindow.getConnectionTree().getControl();
		if (tree.isFocusControl() || viewControl.isFocusControl())
		owner.appWindow.getConnectionTree().refreshView();
		else
		{
			Control widget = owner.panel.currentControl();
			// Controls that are not Refreshable, including a null control, are left alone.
			if (widget instanceof Refreshable)
				((Refreshable) widget).refresh();
		}
	}
}
