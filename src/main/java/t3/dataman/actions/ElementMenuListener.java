/*
 * Each time the element menu opens, the listener reads the connection tree's view flags and the
 * panel's element editor flags and applies them to the items. When the menu hides, it hands the
 * menu to DataManView.clearMenu. Apart from Close, each item's enabled state comes straight from
 * the item flags, so a panel without an element editor is handled with a new ItemFlags.
 */
package t3.dataman.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.gui.ContextMenuItem;
import t3.dataman.actions.elements.ElementEditor;
import t3.dataman.actions.elements.ItemFlags;

/**
 * Sets enabled states and accelerators of the element menu from the current view's settings and
 * the element closeItem's item viewFlags each time it opens.
 */
class ElementMenuListener extends MenuAdapter
{
	private final DataManView owner;
	private final ContextMenuItem closeItem;
	private final MenuItem renameItem;
	private final MenuItem editItem;
	private final MenuItem editValueItem;
	private final MenuItem saveItem;
	private final MenuItem removeItem;
	private final MenuItem openItem;
	private final Menu menu;
	
	ElementMenuListener(DataManView owner, ContextMenuItem closeItem, 
		MenuItem renameItem, MenuItem editItem, MenuItem editValueItem, 
		MenuItem saveItem, MenuItem removeItem, MenuItem openItem, Menu menu)
	{
		this.owner = owner;
		this.closeItem = closeItem;
		this.renameItem = renameItem;
		this.editItem = editItem;
		this.editValueItem = editValueItem;
		this.saveItem = saveItem;
		this.removeItem = removeItem;
		this.openItem = openItem;
		this.menu = menu;
	}
	
	@Override
	public void menuShown(MenuEvent me)
	{
		SettingsFlags viewFlags = owner.appWindow.
			getConnectionTree().getViewFlags();
		
		ElementEditor elementEditor = owner.appWindow.
			getElementEditor(owner.panel);
		
		// A new ItemFlags is used when the panel has no element editor, so the code below never
		// reads flags from null.
		ItemFlags itemFlags = new ItemFlags();
		if (elementEditor != null) itemFlags = elementEditor.itemFlags();
		
		// The Close item needs canClose and focus on the current view.
		closeItem.setEnabled(viewFlags.canClose && 
			owner.appWindow.getConnectionTree().hasFocus());
		
		// Accelerators are reassigned on every show whether or not the item is enabled: F3 rename,
		// F2 edit, MOD1+E edit value, MOD1+S save, Delete remove, MOD1+O open.
		renameItem.setEnabled(itemFlags.canRename);
		renameItem.setAccelerator(SWT.F3);
		editItem.setEnabled(itemFlags.canEdit);
		editItem.setAccelerator(SWT.F2);
		editValueItem.setEnabled(itemFlags.canEditValue);
		editValueItem.setAccelerator(SWT.MOD1 + 'E');
		saveItem.setEnabled(itemFlags.canSave);
		saveItem.setAccelerator(SWT.MOD1 + 'S');
		removeItem.setEnabled(itemFlags.canRemove);
		removeItem.setAccelerator(SWT.DEL);
		openItem.setEnabled(itemFlags.canOpen);
		openItem.setAccelerator(SWT.MOD1 + 'O');
	}
	
	@Override
	public void menuHidden(MenuEvent me)
	{
		DataManView.clearMenu(menu);
	}
}
