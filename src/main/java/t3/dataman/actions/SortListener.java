/*
 * Sorts through the panel's document editor if it has one, otherwise through its tree editor; the
 * document editor wins when both exist, and nothing runs when neither does.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.dataman.actions.tree.TreeEditor;

class SortListener extends SelectionAdapter
{
	private final DataManView owner;
	
	SortListener(DataManView owner)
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
			editor.sort();
				
		else if (treeEditor != null) 
			treeEditor.sort();
	}
}
