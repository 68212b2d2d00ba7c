package t3.dataman.actions.fields;

import t3.utils.docsview.ContextMenuState;
import t3.utils.docsview.CopyKind;

/**
 * An editor of one document's fields.
 */
public interface FieldEditor {
	void copy(CopyKind kind);
	void delete();
	ContextMenuState getContextMenuState();
}
