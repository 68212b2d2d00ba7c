/*
 * Fills the value column with the base class's valueText for tree nodes and leaves other elements
 * blank. Containers are drawn in dark grey and leaves in the default colour.
 */
package t3.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

import app.utils.SettingsStore;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentNode;

/**
 * The value column: a leaf's value as text, a container's size in grey.
 */
public class ValueLabelProvider extends DocsTreeLabelProvider {

	private final Display display;

	public ValueLabelProvider(Display display, SettingsStore settingsStore) {
		super(settingsStore);
		this.display = display;
	}

	@Override
	public String getText(Object element) {
		return element instanceof DocumentChange ? valueText(element) : "";
	}

	@Override
	public Color getForeground(Object element) {
		// null keeps the tree's default foreground for leaves.
		return element instanceof DocumentNode ? display.getSystemColor(SWT.COLOR_DARK_GRAY) : null;
	}
}
