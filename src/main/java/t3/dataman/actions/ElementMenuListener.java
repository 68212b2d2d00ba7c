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
 * the element editor's item flags each time it opens.
 */
class ElementMenuListener extends MenuAdapter
{
	private final DataManView owner;
	private final ContextMenuItem editor;
	private final MenuItem firstItem;
	private final MenuItem secondItem;
	private final MenuItem thirdItem;
	private final MenuItem fourthItem;
	private final MenuItem fifthItem;
	private final MenuItem sixthItem;
	private final Menu menu;
	
	ElementMenuListener(DataManView owner, ContextMenuItem editor, 
		MenuItem firstItem, MenuItem secondItem, MenuItem thirdItem, 
		MenuItem fourthItem, MenuItem fifthItem, MenuItem sixthItem, Menu menu)
	{
		this.owner = owner;
		this.editor = editor;
		this.firstItem = firstItem;
		this.secondItem = secondItem;
		this.thirdItem = thirdItem;
		this.fourthItem = fourthItem;
		this.fifthItem = fifthItem;
		this.sixthItem = sixthItem;
		this.menu = menu;
	}
	
	@Override
	public void menuShown(MenuEvent me)
	{
		SettingsFlags flags = owner.appWindow.
			getDocumentView().getViewFlags();
		
		ElementEditor elementEditor = owner.appWindow.
			getElementEditor(owner.panel);
		
		// Default flags are used when the panel has no element editor.
		ItemFlags flags2 = new ItemFlags();
		if (elementEditor != null) flags2 = elementEditor.itemFlags();
		
		// The editor item needs canClose and focus on the current view.
		editor.setEnabled(flags.canClose && 
			owner.appWindow.getDocumentView().hasFocus());
		
		firstItem.setEnabled(flags2.canFirst);
		// F3 and MOD1+E are also assigned to items in the document menu, and Del to items in
		// several menus.
		firstItem.setAccelerator(SWT.F3);
		secondItem.setEnabled(flags2.canSecond);
		secondItem.setAccelerator(SWT.F2);
		thirdItem.setEnabled(flags2.canThird);
		thirdItem.setAccelerator(SWT.MOD1 + 'E');
		fourthItem.setEnabled(flags2.canFourth);
		fourthItem.setAccelerator(SWT.MOD1 + 'S');
		fifthItem.setEnabled(flags2.canFifth);
		fifthItem.setAccelerator(SWT.DEL);
		sixthItem.setEnabled(flags2.canSixth);
		sixthItem.setAccelerator(SWT.MOD1 + 'O');
	}
	
	@Override
	public void menuHidden(MenuEvent me)
	{
		DataManView.clearMenu(menu);
	}
}
