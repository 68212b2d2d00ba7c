package t3.utils.docsview;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

import t3.utils.document.DocumentNode;

/**
 * A double click opens or closes a container. A leaf's value is edited by the tree's editor
 * activation, not here, so one double click never opens two editors.
 */
public class DoubleClickListener implements IDoubleClickListener {

	private final DocsTreeView view;

	public DoubleClickListener(DocsTreeView view) {
		this.view = view;
	}

	@Override
	public void doubleClick(DoubleClickEvent event) {
		Object node = view.getSelectedNode();
		if (node instanceof DocumentNode) {
			view.getTreeViewer().setExpandedState(node, !view.getTreeViewer().getExpandedState(node));
		}
	}
}
