/*
 * Forwards the tree's selection events to the controller once the view reports it is ready.
 */
package t3.utils.docsview;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tells the controller when the tree's selection changes.
 */
public class TreeSelectionHandler extends SelectionAdapter {

	private final DocsTreeView view;
	private final DocsController controller;

	public TreeSelectionHandler(DocsTreeView view, DocsController controller) {
		this.view = view;
		this.controller = controller;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Selection events that arrive before the view is ready are dropped, not queued.
		if (view.isReady()) {
			controller.selectionChanged();
		}
	}
}
