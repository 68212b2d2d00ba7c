/*
 * A database node under a connection, holding fixed folders for collections, views, system
 * collections and GridFS buckets. Loading state, invalidation and lookups by name are all passed
 * on to those folders. Its colour is stored in the connection's colour store under the database
 * name, not in the node. Its tooltip shows cached server stats, requesting them if none are cached
 * yet.
 */
package t3.utils.connectiontree;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.graphics.Color;

import app.utils.FormatUtils;
import t3.utils.connman.MongoConnection;
import t3.utils.document.Document;
import t3.utils.document.TimestampedDocument;

public class Database extends TreeNode {

	private final String name;
	/**
	 * Built as the connection's base path plus "/" plus the name. For example, base "/local" and
	 * name "shop" give "/local/shop".
	 */
	private final String absolutePath;
	private final ConnectionNode connectionNode;

	/* folder and collection fields */
    private final CollectionFolder collectionFolder;
    private final ViewFolder viewFolder;
    private final SystemCollectionFolder systemCollectionFolder;
    private final GridFsFolder gridFsFolder;

	public Database(String name, ConnectionNode parent) {
		this.name = name;
		this.connectionNode = parent;

		MongoConnection connection = parent.getConnection();
		this.absolutePath = connection.getBasePath() + "/" + name;
		// The node is added to its parent before the four folders below are created.
		parent.addDatabase(this);

		this.collectionFolder = new CollectionFolder(this);
        this.viewFolder = new ViewFolder(this);
        this.gridFsFolder = new GridFsFolder(this);
        this.systemCollectionFolder = new SystemCollectionFolder(this);
	}

	/**
	 * Asks each of the four folders to reset.
	 */
	public void resetFolders() {
		this.collectionFolder.reset();
        this.viewFolder.reset();
        this.systemCollectionFolder.reset();
        this.gridFsFolder.reset();
	}

	public String getName() {
		return this.name;
	}

	public String getAbsolutePath() {
		return this.absolutePath;
	}

	/**
	 * Returns a new list, empty until the collection folder is loaded, so callers can change it
	 * without touching the folder.
	 */
	public List getCollections() {
        List list = new ArrayList();
        if (isCollectionsLoaded()) {
            list.addAll(collectionFolder.getChildren());
        }
        return list;
	}

	/**
	 * Unlike getCollections, this returns the folder's getChildren result without making a further
	 * copy. It returns an empty immutable list when not loaded.
	 */
	public List getSystemCollections() {
		return isSystemCollectionsLoaded() ? systemCollectionFolder.getChildren() : Collections.emptyList();
	}

    public List getViews() {
        return isViewsLoaded() ? viewFolder.getChildren() : Collections.emptyList();
    }

	public ConnectionNode getConnectionNode() {
		return connectionNode;
	}

	/**
	 * A name counts as a collection if it is in either the normal folder or the system folder.
	 * Views are checked separately by hasViewNamed.
	 */
	public boolean hasCollectionNamed(String name) {
		return this.collectionFolder.contains(name) || this.systemCollectionFolder.contains(name);
	}

    public boolean hasViewNamed(String name) {
        return this.viewFolder.contains(name);
    }

	/**
	 * The normal collections are searched first, then the system collections. Returns null if
	 * neither folder has the name.
	 */
	public Collection getCollection(String name) {
		Collection collection = (Collection) this.collectionFolder.findChild(name);
        if (collection == null) {
            collection = (Collection) this.systemCollectionFolder.findChild(name);
        }
		return collection;
	}

	public View getView(String name) {
		return (View) this.viewFolder.findChild(name);
	}

	public GridFsBucket getGridFsBucket(String name) {
		return (GridFsBucket) this.gridFsFolder.findChild(name);
	}

	@Override
	public String toString() {
		return this.name;
	}

	public TreeNode getParentNode() {
		return getConnectionNode();
	}

	public boolean isCollectionsLoaded() {
		return this.collectionFolder.isLoaded();
	}

	public boolean isSystemCollectionsLoaded() {
		return systemCollectionFolder.isLoaded();
	}

	public boolean isGridFsLoaded() {
		return this.gridFsFolder.isLoaded();
	}

	public boolean isViewsLoaded() {
		return this.viewFolder.isLoaded();
	}

	public void clear() {
		this.collectionFolder.clear();
        this.viewFolder.clear();
        this.systemCollectionFolder.clear();
        this.gridFsFolder.clear();
	}

	public MongoConnection getConnection() {
		if (this.connectionNode == null) return null;
		return this.connectionNode.getConnection();
	}

	public String getConnectionName() {
		if (this.connectionNode == null) return "";
		return this.connectionNode.getName();
	}

	/**
	 * Invalidates all four folders together. Callers such as the content provider then refresh
	 * each folder in the viewer.
	 */
	public void invalidate() {
		this.collectionFolder.invalidate();
        this.viewFolder.invalidate();
        this.gridFsFolder.invalidate();
        this.systemCollectionFolder.invalidate();
	}

	public boolean isExternal() {
		return isExternalName(this.name);
	}

	/**
	 * The match ignores case, so "$EXTERNAL" also counts. A null name is not external.
	 */
	public static boolean isExternalName(String name) {
		if (name == null) return false;
		return name.toLowerCase().equals("$external");
	}

	/**
	 * Every element must be a Database, because each one is cast.
	 */
	public static boolean containsExternal(List dbs) {
		for (Object o : dbs) {
			if (((Database)o).isExternal()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This overrides TreeNode's own field, so the colour is kept per connection and database name,
	 * and getColor reads from the same store.
	 */
	public void setColor(Color color) {
		getConnection().getColorStore().setColor(color, getName());
	}

	public Color getColor() {
		return getConnection().getColorStore().getColor(getName());
	}

	/**
	 * Returns null with no connection. With no cached stats it requests them and shows a
	 * "Retrieving stats" placeholder; once getCachedStats returns stats, later calls show them
	 * formatted.
	 */
	@Override
	public String getToolTipText() {
		MongoConnection connection = getConnection();
		if (connection == null) {
			return null;
		} else {
			Document stats = connection.getCachedStats(getName());
			if (stats == null) {
				connection.requestStats(getName());
				return String.format("Database: %s\nRetrieving stats ...", getName());
			} else {
				return formatStats(stats);
			}
		}
	}

	/**
	 * Each stat adds a line only if its field has the expected type. The firstLine flag puts a
	 * newline between lines but not before the first one.
	 */
	private static String formatStats(Document stats) {

		if (stats == null) return "";

		Object obj;
		StringBuilder sb = new StringBuilder();
		boolean firstLine = true;

		try {

			obj = stats.getFieldValue("db");
			if (obj instanceof String) {
				if (!firstLine) sb.append('\n');
				sb.append("Database: ").append(obj.toString());
				firstLine = false;
			}

			obj = stats.getFieldValue("collections");
			if (obj instanceof Number) {
				if (!firstLine) sb.append('\n');
				// Counts use US grouping. For example, collections 1234 is shown as "Collections:
				// 1,234".
				sb.append("Collections: ").append(NumberFormat.getNumberInstance(Locale.US).format(obj));
				firstLine = false;
			}

			obj = stats.getFieldValue("objects");
			if (obj instanceof Number) {
				if (!firstLine) sb.append('\n');
				sb.append("Objects: ").append(NumberFormat.getNumberInstance(Locale.US).format(obj));
				firstLine = false;
			}

			obj = stats.getFieldValue("dataSize");
			if (obj instanceof Number) {
				if (!firstLine) sb.append('\n');
				sb.append("Data Size: ").append(FormatUtils.formatBytes((Number)obj));
				firstLine = false;
			}

			obj = stats.getFieldValue("storageSize");
			if (obj instanceof Number) {
				if (!firstLine) sb.append('\n');
				sb.append("Storage Size: ").append(FormatUtils.formatBytes((Number)obj));
				firstLine = false;
			}

			obj = stats.getFieldValue("indexes");
			if (obj instanceof Number) {
				if (!firstLine) sb.append('\n');
				sb.append("Indexes: ").append(NumberFormat.getNumberInstance(Locale.US).format(obj));
				firstLine = false;
			}

			obj = stats.getFieldValue("indexSize");
			if (obj instanceof Number) {
				if (!firstLine) sb.append('\n');
				sb.append("Index Size: ").append(FormatUtils.formatBytes((Number)obj));
				firstLine = false;
			}

			// Only timestamped documents add the refresh time line.
			if (stats instanceof TimestampedDocument) {
				if (!firstLine) sb.append('\n');
				sb.append("Stats Refreshed: ").append(((TimestampedDocument)stats).getTimestamp().toString());
				firstLine = false;
			}

		} catch (Throwable t) {
			// do nothing
		}

		// If anything throws, the lines built so far are still returned.
		return sb.toString();

	}

	public CollectionFolder getCollectionFolder() {
		return this.collectionFolder;
	}

	public ViewFolder getViewFolder() {
		return viewFolder;
	}

	public SystemCollectionFolder getSystemCollectionFolder() {
		return systemCollectionFolder;
	}

	public GridFsFolder getGridFsFolder() {
		return gridFsFolder;
	}

}
