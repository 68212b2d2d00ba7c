/*
 * Commits the pending edit of the given editor pane on each selection, holding the pane directly
 * rather than looking it up through a view.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CommitEditListener extends SelectionAdapter
{
	private final EditorPane editor;
	
	CommitEditListener(EditorPane editor)
	{
		this.editor = editor;
	}
	
	@Override
	public void widgetSelected(SelectionEvent se)
	{
		editor.commitEdit();
	}
}
