/*
 * Updates the connection-tree context menu when it opens: the open-collection, open-file and
 * drop-index items are enabled only when the view is active, the connection tree has focus and the
 * tree's view flags allow the action. Delete is bound to the drop item while the menu is shown and
 * unbound when it hides.
 */
package t3.dataman.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ContextMenuItem;

class DropIndexMenuListener extends MenuAdapter
{
	private final DataManView owner;
	private final ContextMenuItem openCollItem;
	private final ContextMenuItem openFileItem;
	private final ContextMenuItem dropIndexItem;
	
	DropIndexMenuListener(DataManView owner, 
		ContextMenuItem openCollItem, 
		ContextMenuItem openFileItem, 
		ContextMenuItem dropIndexItem)
	{
		this.owner = owner;
		this.openCollItem = openCollItem;
		this.openFileItem = openFileItem;
		this.dropIndexItem = dropIndexItem;
	}
	
	@Override
	public void menuShown(MenuEvent me)
	{
		SettingsFlags flags = owner.appWindow.
			getConnectionTree().getViewFlags();
		
		boolean active = owner.isActive() && 
			owner.appWindow.getConnectionTree().hasFocus();
		
		this.openCollItem.setEnabled(
			active && flags.canOpenCollection);
		
		this.openFileItem.setEnabled(
			active && flags.canOpenFile);
		
		// The label follows multipleSelected, while enabling depends on canDropIndexes.
		this.dropIndexItem.setText(
			"Drop " + (flags.multipleSelected ? "Indices":"Index"));
		
		this.dropIndexItem.setEnabled(
			active && flags.canDropIndexes);
		
		this.dropIndexItem.setAccelerator(SWT.DEL);
	}
	
	@Override
	public void menuHidden(MenuEvent me)
	{
		// Setting the accelerator to 0 removes the Delete binding assigned in menuShown.
		dropIndexItem.setAccelerator(0);
	}
}
