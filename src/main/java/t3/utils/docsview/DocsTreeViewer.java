package t3.utils.docsview;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Tree;

/**
 * The viewer of a DocsTreeView. A refresh that the controller asks for while a cell editor is
 * open first keeps the edited value.
 */
public class DocsTreeViewer extends TreeViewer {

	final DocsTreeView view;
	final DocsController controller;

	public DocsTreeViewer(DocsTreeView view, Tree tree, DocsController controller) {
		super(tree);
		this.view = view;
		this.controller = controller;
		setUseHashlookup(true);
	}

	@Override
	public void refresh(Object element, boolean updateLabels) {
		if (isCellEditorActive()) {
			applyEditorValue();
		}
		super.refresh(element, updateLabels);
	}
}
