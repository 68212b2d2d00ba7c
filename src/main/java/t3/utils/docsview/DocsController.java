package t3.utils.docsview;

import t3.utils.document.DocumentChange;
import t3.utils.document.FieldType;

/**
 * Carries out the commands a documents tree sends: keys, menus and in-place edits.
 */
public interface DocsController {

	boolean isReadOnly();

	void refresh();

	void refreshAll();

	void expandAll();

	void collapseAll();

	/** Adds a field to the selected node, or an element when it is an array. */
	void insert();

	/** Edits the selected value and its type. */
	void edit();

	void duplicate();

	/** Copies the selected documents as JSON. */
	void copyAll();

	void copy(CopyKind kind);

	void paste();

	/** Deletes the documents of the selection. */
	void deleteItems();

	/** Removes the selected field or element. */
	void remove();

	/** Removes every selected field and element. */
	void removeAll();

	void renameSelected();

	void moveItem(boolean forward);

	void moveCursor(boolean forward);

	void goToDocument();

	void selectionChanged();

	void setNodeValue(DocumentChange node, FieldType fieldType, Object value);

	void renameNode(DocumentChange node, String newName);
}
