/*
 * Lets a tree node's key be edited in place and passes a new, non-blank trimmed name to the view's
 * renameNode.
 */
package t3.utils.docsview.editing;

import t3.utils.docsview.DocsTreeView;
import t3.utils.document.DocumentChange;

/**
 * Renames a field in place. Documents and array elements have no key of their own to rename.
 */
public class KeyEditingSupport extends TextEditingSupport {

	public KeyEditingSupport(DocsTreeView view) {
		super(view);
	}

	@Override
	protected boolean canEdit(Object element) {
		// Excludes read-only views, the document node itself and anonymous nodes.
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
		// Blank or unchanged names do nothing.
		if (!name.isEmpty() && !name.equals(node.getName())) {
			view.renameNode(node, name);
		}
	}
}
