/*
 * Refreshes the document menu each time it opens so labels, accelerators and enabled states match
 * the panel's document editor, and clears the menu when it closes. The context menu state picks
 * which variant of an item applies, while the editor's writable flag decides whether that item may
 * be enabled. The Delete key moves between the delete and remove items depending on which delete
 * case holds.
 */
package t3.dataman.actions;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import t3.utils.docsview.ContextMenuState;

class DocumentMenuListener extends MenuAdapter
{
	private final DataManView owner;
	private final Menu documentMenu;
	private final MenuItem deleteItem;
	private final MenuItem removeItem;
	private final MenuItem filterItem;
	private final MenuItem findItem;
	private final MenuItem addItem;
	private final MenuItem sortItem;
	private final MenuItem editItem;
	
	DocumentMenuListener(DataManView owner, Menu documentMenu, 
		MenuItem deleteItem, MenuItem removeItem, MenuItem filterItem, 
		MenuItem findItem, MenuItem addItem, MenuItem sortItem, MenuItem editItem)
	{
		this.owner = owner;
		this.documentMenu = documentMenu;
		this.deleteItem = deleteItem;
		this.removeItem = removeItem;
		this.filterItem = filterItem;
		this.findItem = findItem;
		this.addItem = addItem;
		this.sortItem = sortItem;
		this.editItem = editItem;
	}
	
	@Override
	public void menuShown(MenuEvent me)
	{
		// prepareMenu runs before any item is updated; menuHidden pairs it with clearMenu.
		DataManView.prepareMenu(documentMenu, true);
		
		DocumentEditor editor = owner.appWindow.
			getDocumentEditor(owner.panel);
		
		// With no document editor, a default state is used and writable stays false, so every
		// writable action ends up disabled.
		ContextMenuState cms = new ContextMenuState(false);
		boolean writable = false;
		
		if (editor != null)
		{
			cms = editor.getContextMenuState();
			writable = editor.isWritable();
		}
		
		// Example: when document deletion is possible, Delete goes to the remove item and
		// Shift+Delete to this one; when only item removal is possible, plain Delete goes here
		// instead.
		if (cms.canDeleteDocument())
		{
			deleteItem.setText("De&lete Document");
			deleteItem.setAccelerator(SWT.SHIFT | SWT.DEL);
			deleteItem.setEnabled(writable);
			removeItem.setAccelerator(SWT.DEL);
		}
		
		else if (cms.canRemoveItems())
		{
			deleteItem.setText("Remove Se&lected Items");
			deleteItem.setAccelerator(SWT.DEL);
			deleteItem.setEnabled(writable);
		}
		
		else
		{
			deleteItem.setAccelerator(SWT.SHIFT | SWT.DEL);
			deleteItem.setEnabled(false);
			removeItem.setAccelerator(SWT.DEL);
		}
		
		filterItem.setEnabled(
			cms.canFilterItems() && writable);
		
		// The filter accelerator is set whatever the enabled state; MOD1 is Ctrl, or Command on
		// macOS.
		filterItem.setAccelerator(SWT.MOD1 + 'J');
		
		findItem.setEnabled(cms.canFindItems());
		findItem.setAccelerator(SWT.F3);
		
		// Enabled first from writable alone; the chain below picks the label, and when no add
		// variant applies its last branch disables the item again.
		addItem.setEnabled(writable);
		addItem.setAccelerator(SWT.MOD1 + 'K');
		if (cms.canAddField()) addItem.setText("&Add Field/Value...");
		else if (cms.canAddElement()) addItem.setText("&Add Element...");
		else if (cms.canAddColumn()) addItem.setText(
			"&Add Field (Column)...");
		
		else addItem.setEnabled(false);
		// Remove Field is checked before Remove Element; with neither allowed the item is
		// disabled.
		if (cms.canRemoveField())
		{
			removeItem.setEnabled(writable);
			removeItem.setText("Re&move Field");
		}
		
		else if (cms.canRemoveElement())
		{
			removeItem.setText("Re&move Element");
			removeItem.setEnabled(writable);
		}
		
		else removeItem.setEnabled(false);
		
		sortItem.setEnabled(cms.canSortItems() && writable);
		sortItem.setAccelerator(SWT.SHIFT | SWT.F2);
		editItem.setAccelerator(SWT.MOD1 + 'E');
		
		// Editing an existing value takes priority over adding a new one; the accelerator is set
		// even when the item ends up disabled.
		if (cms.canEditValue())
		{
			editItem.setEnabled(writable);
			editItem.setText("&Edit Value / Type...");
		}
		
		else if (cms.canAddValue())
		{
			editItem.setText("Add N&ew Value...");
			editItem.setEnabled(writable);
		}
		
		else editItem.setEnabled(false);
	}
	
	@Override
	public void menuHidden(MenuEvent me)
	{
		DataManView.clearMenu(documentMenu);
	}
}
