/*
 * Fills the type column with the base class's type name for each DocumentChange, and an empty cell
 * for any other element, all in dark grey.
 */
package t3.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.SettingsStore;
import t3.utils.document.DocumentChange;

/**
 * The type column: the field's BSON type in words.
 */
public class TypeLabelProvider extends DocsTreeLabelProvider {

	private final Display display;

	public TypeLabelProvider(Display display, SettingsStore settingsStore) {
		super(settingsStore);
		this.display = display;
	}

	@Override
	public String getText(Object element) {
		return element instanceof DocumentChange ? typeName(((DocumentChange) element).getFieldType()) : "";
	}

	@Override
	public Color getForeground(Object element) {
		// Every row gets dark grey, including rows with an empty cell.
		return display.getSystemColor(SWT.COLOR_DARK_GRAY);
	}
}
