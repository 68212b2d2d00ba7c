package t3.utils.docsview;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.SettingsStore;
import t3.utils.document.DocumentChange;
import t3.utils.document.FieldType;

/**
 * Base of the tree's column labels: the text of a node's value as the settings store writes it,
 * and the full value as the tooltip.
 */
public abstract class DocsTreeLabelProvider extends ColumnLabelProvider {

	protected final SettingsStore settingsStore;

	protected DocsTreeLabelProvider(SettingsStore settingsStore) {
		this.settingsStore = settingsStore;
	}

	/** Containers show their size; leaves their value in the settings store's text form. */
	protected String valueText(Object element) {
		if (!(element instanceof DocumentChange)) {
			return String.valueOf(element);
		}
		DocumentChange node = (DocumentChange) element;
		FieldType type = node.getFieldType();
		int size = node.getChildren().size();
		switch (type) {
			case DOCUMENT:
			case OBJECT:
				return "{ " + size + (size == 1 ? " field }" : " fields }");
			case ARRAY:
			case ARRAY_DOCUMENT:
				return "[ " + size + (size == 1 ? " element ]" : " elements ]");
			case STRING:
				return (String) node.getValue();
			default:
				return settingsStore.createWriter().write(node.getValue()).text;
		}
	}

	/** The type in words: NUMBER_INT reads "Number Int". */
	protected static String typeName(FieldType type) {
		StringBuilder sb = new StringBuilder();
		for (String word : type.name().split("_")) {
			sb.append(sb.length() > 0 ? " " : "").append(word.charAt(0)).append(word.substring(1).toLowerCase());
		}
		return sb.toString();
	}

	@Override
	public String getToolTipText(Object element) {
		return valueText(element);
	}
}
