package t3.utils.connectiontree;

/**
 * A named item in one of a database's folders: a collection, view, system collection or GridFS
 * bucket. A placeholder stands in the folder until its names are loaded.
 */
public class NamedTreeItem extends ChildNode {

	private final String name;
	private final BucketFolder folder;
	private final boolean placeholder;

	public NamedTreeItem(String name, BucketFolder parent) {
		this(name, parent, false);
	}

	NamedTreeItem(String name, BucketFolder parent, boolean placeholder) {
		this.name = name;
		this.folder = parent;
		this.placeholder = placeholder;
	}

	public String getName() {
		return name;
	}

	public boolean isPlaceholder() {
		return placeholder;
	}

	public String getDatabaseName() {
		return folder.getDatabaseName();
	}

	@Override
	public Database getDatabase() {
		return folder.getDatabase();
	}

	@Override
	public TreeNode getParentNode() {
		return folder;
	}
}
