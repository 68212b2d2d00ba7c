/*
 * Moves backward from the panel's current control by sending a page-previous traversal to the
 * panel's traverse target, unless an unusable current control is a TraversalGuard that reports it
 * can traverse previous.
 */
package t3.dataman.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;

import t3.utils.gui.TraversalGuard;
import t3.utils.widgets.WidgetUtils;
import t3.utils.widgets.controls.TraversableControl;

class TraversePreviousListener extends SelectionAdapter
{
	private final DataManView owner;

	TraversePreviousListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		Control control = owner.panel.currentControl();
		if (!WidgetUtils.isUsable(control))
		{
			if (control instanceof TraversalGuard &&
				((TraversalGuard) control).canTraversePrevious()) 
				return;
		}
		
		TraversableControl traverseTo = owner.panel.traverseTarget();
		// An unusable target also ends the handler without traversing.
		if (!WidgetUtils.isUsable(traverseTo)) return;
		traverseTo.traverse(SWT.TRAVERSE_PAGE_PREVIOUS);
	}
}
