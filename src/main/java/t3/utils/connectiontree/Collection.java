package t3.utils.connectiontree;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection; its children are its indexes, loaded on first expansion.
 */
public class Collection extends NamedTreeItem {

	private final List indexes = new ArrayList();
	private boolean isNew = false;

	public Collection(String name, BucketFolder parent) {
		this(name, parent, false);
	}

	Collection(String name, BucketFolder parent, boolean placeholder) {
		super(name, parent, placeholder);
		if (!placeholder) {
			new IndexNode(this);
		}
	}

	void addIndex(IndexNode index) {
		indexes.add(index);
	}

	public List getIndexes() {
		return indexes;
	}

	public boolean isIndexesLoaded() {
		return !indexes.isEmpty() && !((IndexNode)indexes.get(0)).isPlaceholder();
	}

	public void clear() {
		indexes.clear();
	}

	/** The filter for the index names; null lists them all. */
	public Object getIndexQuery() {
		return null;
	}

	/** True for a collection created from the tree in this session. */
	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
