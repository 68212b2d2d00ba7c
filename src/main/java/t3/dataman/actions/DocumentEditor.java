package t3.dataman.actions;

import t3.utils.docsview.ContextMenuState;
import t3.utils.docsview.CopyKind;

/**
 * A tab that shows a collection's documents, with the actions of the Edit and Document menus.
 */
public interface DocumentEditor {
	ContextMenuState getContextMenuState();
	boolean isWritable();
	boolean isEditing();
	void addField();
	void addElement();
	void addColumn();
	void addValue();
	void editValue();
	void removeField();
	void removeSelectedItems();
	void deleteDocument();
	void deleteItem();
	void delete();
	void insertItem();
	void closeItem();
	void copy(CopyKind kind);
	void paste();
	void filter();
	void find();
	void sort();
	void showView();
}
