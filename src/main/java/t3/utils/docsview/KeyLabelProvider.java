/*
 * Labels the key column of the documents tree, choosing text, font and colour by the element's
 * kind. A RootDocument shows its own name in the root font. Other documents show their toString in
 * bold dark blue. Fields show their name, optionally followed by the base class's type name.
 */
package t3.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

import app.utils.SettingsStore;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.RootDocument;

/**
 * The key column: documents in bold, array elements in italics, the root in bold italics; with
 * showKeyTypes the key is followed by its type.
 */
public class KeyLabelProvider extends DocsTreeLabelProvider {

	/**
	 * When true, each field's key is followed by its type name in parentheses; document rows never
	 * get one.
	 */
	private final boolean showKeyTypes;
	private final Display display;
	private final Font italicFont;
	private final Font boldFont;
	private final Font rootFont;

	public KeyLabelProvider(boolean showKeyTypes, Display display, Font italicFont, Font boldFont, Font rootFont, SettingsStore settingsStore) {
		super(settingsStore);
		this.showKeyTypes = showKeyTypes;
		this.display = display;
		this.italicFont = italicFont;
		this.boldFont = boldFont;
		this.rootFont = rootFont;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof RootDocument) {
			return ((RootDocument) element).getName();
		}
		// Any element that is not a RootDocument must be a DocumentChange, or the cast fails.
		DocumentChange node = (DocumentChange) element;
		String name = node instanceof Document ? node.toString() : node.getName();
		return showKeyTypes && !(node instanceof Document) ? name + " (" + typeName(node.getFieldType()) + ")" : name;
	}

	@Override
	public Font getFont(Object element) {
		// The root check comes first, so a RootDocument that is also a Document keeps its own
		// font.
		if (element instanceof RootDocument) {
			return rootFont;
		}
		if (element instanceof Document) {
			return boldFont;
		}
		// Named fields get null, which keeps the tree's default font.
		return ((DocumentChange) element).isAnonymous() ? italicFont : null;
	}

	@Override
	public Color getForeground(Object element) {
		// Only documents are coloured; null keeps the default foreground.
		return element instanceof Document ? display.getSystemColor(SWT.COLOR_DARK_BLUE) : null;
	}
}
