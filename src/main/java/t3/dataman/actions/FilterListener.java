/*
 * Starts filtering for the panel, preferring its document editor and falling back to its tree
 * editor; both are looked up on each selection, and with neither present nothing happens.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.actions.tree.TreeEditor;

class FilterListener extends SelectionAdapter
{
	private final DataManView owner;
	
	FilterListener(DataManView owner)
	{
		this.owner = owner;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		DocumentEditor editor = owner.appWindow.
			getDocumentEditor(owner.panel);
		
		TreeEditor treeEditor = owner.appWindow.
			treeEditor(owner.panel);
		
		if (editor != null) 
			editor.filter();
				
		else if (treeEditor != null) 
			treeEditor.filter();
	}
}
