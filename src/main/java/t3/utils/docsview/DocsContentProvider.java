package t3.utils.docsview;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.ITreeContentProvider;

import t3.utils.document.Document;
import t3.utils.document.DocumentChange;
import t3.utils.document.DocumentNode;
import t3.utils.document.RootDocument;

/**
 * The tree's content: a root's documents (only those the filter accepts), and below them each
 * node's children. A list input holds top-level items as they are (a visible root).
 */
public class DocsContentProvider implements ITreeContentProvider {

	private Predicate filter = null;
	private boolean filterSet = false;

	@Override
	public Object[] getElements(Object input) {
		if (input instanceof List) {
			return ((List) input).toArray();
		}
		return getChildren(input);
	}

	@Override
	@SuppressWarnings("unchecked")
	public Object[] getChildren(Object parent) {
		if (parent instanceof RootDocument) {
			List<Document> docs = ((RootDocument) parent).getDocuments();
			return isFiltered() ? docs.stream().filter(filter).toArray() : docs.toArray();
		}
		if (parent instanceof DocumentChange) {
			return ((DocumentChange) parent).getChildren().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return element instanceof DocumentChange ? ((DocumentChange) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof RootDocument) {
			return ((RootDocument) element).size() > 0;
		}
		return element instanceof DocumentNode && !((DocumentChange) element).getChildren().isEmpty();
	}

	/** Whether the next input shows only the documents the filter accepts. */
	public void refreshInput(boolean filterSet) {
		this.filterSet = filterSet;
	}

	public boolean isFiltered() {
		return filterSet && filter != null;
	}

	public void setFilter(Predicate predicate) {
		filter = predicate;
	}
}
