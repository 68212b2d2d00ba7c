package t3.utils.docsview.editing;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.utils.docsview.DocsTreeView;
import t3.utils.document.DocumentChange;

/**
 * Renames a field in place. Documents and array elements have no key of their own to rename.
 */
public class KeyEditingSupport extends EditingSupport {

	private final DocsTreeView view;
	private final TextCellEditor editor;

	public KeyEditingSupport(DocsTreeView view) {
		super(view.getTreeViewer());
		this.view = view;
		editor = new TextCellEditor(view.getTree());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor;
	}

	@Override
	protected boolean canEdit(Object element) {
		return !view.isReadOnly() && element instanceof DocumentChange && ((DocumentChange) element).getDocument() != element
				&& !((DocumentChange) element).isAnonymous();
	}

	@Override
	protected Object getValue(Object element) {
		return ((DocumentChange) element).getName();
	}

	@Override
	protected void setValue(Object element, Object value) {
		String name = String.valueOf(value).trim();
		DocumentChange node = (DocumentChange) element;
		if (!name.isEmpty() && !name.equals(node.getName())) {
			view.renameNode(node, name);
		}
	}
}
