package t3.dataman.actions;

import org.eclipse.swt.widgets.Composite;

import t3.dataman.actions.elements.ElementEditor;
import t3.dataman.actions.elements.ItemFlags;
import t3.dataman.actions.tree.TreeEditor;
import t3.utils.connman.MongoConnection;
import t3.utils.docsview.CollectionView;
import t3.utils.docsview.ContextMenuState;
import t3.utils.docsview.CopyKind;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentNode;
import t3.utils.widgets.controls.EditingControl;

/**
 * A collection's tab as the editor the main window's Edit, Document and Element menus act on.
 * The six element actions follow their accelerators and the tree's keys: F3 rename, F2 edit in
 * place, Ctrl+E edit value and type, Ctrl+S keep the value being edited, Del remove, Ctrl+O open.
 */
public class CollectionEditor extends CollectionView implements DocumentEditor, TreeEditor, ElementEditor, EditingControl {

	public CollectionEditor(Composite parent, MongoConnection connection, String database, String collection) {
		super(parent, connection, database, collection);
	}

	/** Opens the collection in a new tab of the pane: the entry from the connection tree. */
	public static CollectionEditor open(EditorPane pane, MongoConnection connection, String database, String collection) {
		return addTab(pane.getTabs(), new CollectionEditor(pane.getTabs(), connection, database, collection));
	}

	@Override
	public boolean isEditing() {
		return treeView.getTreeViewer().isCellEditorActive();
	}

	@Override public void addField() { commands.insert(); }
	@Override public void addElement() { commands.insert(); }
	@Override public void addColumn() { commands.insert(); }
	@Override public void addValue() { commands.insert(); }
	@Override public void editValue() { commands.edit(); }
	@Override public void removeField() { commands.remove(); }
	@Override public void removeSelectedItems() { commands.removeAll(); }
	@Override public void deleteDocument() { commands.deleteItems(); }
	@Override public void deleteItem() { commands.deleteItems(); }
	@Override public void insertItem() { commands.insertDocument(); }
	@Override public void closeItem() { close(); }
	@Override public void copy(CopyKind kind) { commands.copy(kind); }
	@Override public void paste() { commands.paste(); }
	/** Copies the selected documents, as the tree's Ctrl+Shift+C does. */
	public void copyAll() { commands.copyAll(); }

	/** Removes the selected fields, else deletes the selected documents. */
	@Override
	public void delete() {
		ContextMenuState state = getContextMenuState();
		if (state.canRemove()) {
			commands.remove();
		} else if (state.canRemoveAll()) {
			commands.removeAll();
		} else if (state.canDeleteItems()) {
			commands.deleteItems();
		}
	}

	@Override public void renameElement() { commands.renameSelected(); }
	@Override public void editElementValue() { commands.edit(); }
	@Override public void removeElement() { commands.remove(); }
	@Override public void copy() { commands.copy(CopyKind.VALUE_AS_TEXT); }

	@Override
	public void editElement() {
		DocumentChange node = treeView.getSelectedNode();
		if (node != null) {
			treeView.getTreeViewer().editElement(node, 1);
		}
	}

	@Override
	public void saveElement() {
		if (isEditing()) {
			treeView.getTreeViewer().applyEditorValue();
		}
	}

	/** Opens the cell editor on the selected value, or ends the edit dropping what was typed. */
	@Override
	public void setEditing(boolean editing) {
		if (editing) {
			editElement();
		} else {
			treeView.getTreeViewer().cancelEditing();
		}
	}

	@Override
	public void openElement() {
		treeView.expandOrCollapse(true, false);
	}

	@Override
	public ItemFlags itemFlags() {
		ContextMenuState state = getContextMenuState();
		DocumentChange node = treeView.getSelectedNode();
		ItemFlags flags = new ItemFlags();
		flags.canRename = state.canRename();
		flags.canEdit = state.canEditValue();
		flags.canEditValue = state.canEdit();
		flags.canSave = isEditing();
		flags.canRemove = state.canRemove();
		flags.canOpen = node instanceof DocumentNode && state.canExpandLevel();
		return flags;
	}
}
