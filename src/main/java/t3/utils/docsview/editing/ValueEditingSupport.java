package t3.utils.docsview.editing;

import org.pmw.tinylog.Logger;

import app.utils.SettingsStore;
import t3.utils.docsview.DocsTreeView;
import t3.utils.document.DocumentChange;

/**
 * Edits a value in place, keeping its type. Only types the settings store calls editable open an
 * editor; text that is no value of the type is logged and dropped.
 */
public class ValueEditingSupport extends TextEditingSupport {

	private final SettingsStore settingsStore;
	private final EditingContext context;

	public ValueEditingSupport(DocsTreeView view, SettingsStore settingsStore, EditingContext context) {
		super(view);
		this.settingsStore = settingsStore;
		this.context = context;
	}

	@Override
	protected boolean canEdit(Object element) {
		return context.isWritable() && element instanceof DocumentChange && settingsStore.isEditable((DocumentChange) element);
	}

	@Override
	protected Object getValue(Object element) {
		return ValueParser.text(((DocumentChange) element).getValue());
	}

	@Override
	protected void setValue(Object element, Object text) {
		DocumentChange node = (DocumentChange) element;
		if (text.equals(getValue(element))) {
			return;
		}
		try {
			view.setNodeValue(node, node.getFieldType(), ValueParser.parse(node.getFieldType(), (String) text));
		} catch (IllegalArgumentException e) {
			Logger.warn("Value not changed: {}", e.getMessage());
		}
	}
}
