package t3.dataman.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;

import t3.utils.gui.ContextMenuItem;

/**
 * Refreshes three context menu items from the current view's flags each time the menu opens, and
 * lends the Delete key to the drop item only while the menu is shown.
 */
class DropIndexMenuListener extends MenuAdapter
{
	private final DataManView owner;
	private final ContextMenuItem openCollController;
	private final ContextMenuItem openFileController;
	private final ContextMenuItem dropIndexController;
	
	DropIndexMenuListener(DataManView owner, 
		ContextMenuItem openCollController, 
		ContextMenuItem openFileController, 
		ContextMenuItem dropIndexController)
	{
		this.owner = owner;
		this.openCollController = openCollController;
		this.openFileController = openFileController;
		this.dropIndexController = dropIndexController;
	}
	
	@Override
	public void menuShown(MenuEvent me)
	{
		SettingsFlags flags = owner.appWindow.
			getDocumentView().getViewFlags();
		
		// Items that act stay enabled only when this view is active and the current view holds
		// focus.
		boolean good = owner.isActive() && 
			owner.appWindow.getDocumentView().hasFocus();
		
		this.openCollController.setEnabled(
			good && flags.canPrint);
		
		this.openFileController.setEnabled(
			good && flags.open);
		
		// The label follows canSort, while enabling depends on canFilter.
		this.dropIndexController.setText(
			"Drop " + (flags.canSort ? "Indices":"Index"));
		
		this.dropIndexController.setEnabled(
			good && flags.canFilter);
		
		this.dropIndexController.setAccelerator(SWT.DEL);
	}
	
	@Override
	public void menuHidden(MenuEvent me)
	{
		// Zero removes the accelerator, so Delete is not bound to this item while the menu is
		// closed.
		dropIndexController.setAccelerator(0);
	}
}
