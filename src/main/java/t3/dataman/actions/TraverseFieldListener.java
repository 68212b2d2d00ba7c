/*
 * Asks the panel to traverse backward from its editing control using the page-previous traversal;
 * the panel's traverseField performs the move.
 */
package t3.dataman.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class TraverseFieldListener extends SelectionAdapter
{
	private final DataManView owner;

	TraverseFieldListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		owner.panel.traverseField(
			owner.panel.editingControl(), SWT.TRAVERSE_PAGE_PREVIOUS);
	}
}
