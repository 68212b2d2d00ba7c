package t3.utils.docsview;

import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * Without an editing context the tree has no cell editors: only code may open one.
 */
public class TreeEditorStrategy extends ColumnViewerEditorActivationStrategy {

	private final DocsTreeView view;

	public TreeEditorStrategy(DocsTreeView view, TreeViewer viewer) {
		super(viewer);
		this.view = view;
	}

	@Override
	protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
		return event.eventType == ColumnViewerEditorActivationEvent.PROGRAMMATIC && !view.isReadOnly();
	}
}
