package t3.utils.connectiontree;

import java.util.ArrayList;
import java.util.List;

import t3.utils.connman.MongoConnection;

/**
 * A folder of a database. Its items are built from the names the connection has loaded; until
 * then it holds one placeholder, so the tree shows it as expandable.
 */
public abstract class BucketFolder extends ChildNode {

	static final String LOADING = "Loading...";

	private final Database database;
	private final List children = new ArrayList();
	private boolean loaded = false;

	protected BucketFolder(Database database) {
		this.database = database;
		reset();
	}

	/** The names cached by the connection, or null when they are not loaded yet. */
	protected abstract Object loadNames(MongoConnection connection, String db);

	/** Creates the item for one name (or the placeholder for null) and adds it. */
	protected abstract void createChild(String name);

	public void addChild(NamedTreeItem item) {
		children.add(item);
	}

	public List getChildren() {
		return children;
	}

	/** Back to the unloaded state: only the placeholder. */
	public void reset() {
		clear();
		createChild(null);
	}

	public void clear() {
		children.clear();
		loaded = false;
	}

	/** Rebuilds the items from the names the connection holds now. */
	public void invalidate() {
		Object names = loadNames(getConnection(), getDatabaseName());
		if (names instanceof List) {
			clear();
			for (Object name : (List)names) {
				createChild((String)name);
			}
			loaded = true;
		} else {
			reset();
		}
	}

	public boolean isLoaded() {
		return loaded;
	}

	public boolean contains(String name) {
		return findChild(name) != null;
	}

	public Object findChild(String name) {
		for (Object o : children) {
			NamedTreeItem item = (NamedTreeItem)o;
			if (!item.isPlaceholder() && item.getName().equals(name)) {
				return item;
			}
		}
		return null;
	}

	public String getDatabaseName() {
		return database.getName();
	}

	public String getLogKey() {
		return getDatabaseName() + "/" + getName();
	}

	@Override
	public Database getDatabase() {
		return database;
	}

	@Override
	public MongoConnection getConnection() {
		return database.getConnection();
	}

	@Override
	public TreeNode getParentNode() {
		return database;
	}
}
