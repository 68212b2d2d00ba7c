/*
 * Base for tree-column editing: it binds to the view's tree viewer and hands out one
 * TextCellEditor, built on the view's tree, for every element, while subclasses decide what is
 * editable and how values are read and written.
 */
package t3.utils.docsview.editing;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;

import t3.utils.docsview.DocsTreeView;

/**
 * Edits a column of a documents tree as text.
 */
abstract class TextEditingSupport extends EditingSupport {

	protected final DocsTreeView view;
	private final TextCellEditor editor;

	TextEditingSupport(DocsTreeView view) {
		super(view.getTreeViewer());
		this.view = view;
		editor = new TextCellEditor(view.getTree());
	}

	@Override
	protected CellEditor getCellEditor(Object element) {
		return editor;
	}
}
