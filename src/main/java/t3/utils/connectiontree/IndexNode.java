package t3.utils.connectiontree;

/**
 * An index of a collection; the constructor adds it to the collection's index list.
 */
public class IndexNode extends ChildNode {

	private final String name;
	private final Collection collection;

	public IndexNode(String name, Collection parent) {
		this.name = name;
		this.collection = parent;
		parent.addIndex(this);
	}

	/** The placeholder shown until the index names are loaded. */
	IndexNode(Collection parent) {
		this(null, parent);
	}

	public boolean isPlaceholder() {
		return name == null;
	}

	public String getName() {
		return isPlaceholder() ? BucketFolder.LOADING : name;
	}

	public Collection getCollection() {
		return collection;
	}

	@Override
	public Database getDatabase() {
		return collection.getDatabase();
	}

	@Override
	public TreeNode getParentNode() {
		return collection;
	}
}
