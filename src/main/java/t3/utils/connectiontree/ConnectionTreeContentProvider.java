/*
 * Feeds a JFace tree viewer with connection, cluster, database, folder, collection, view, bucket
 * and index nodes, loading folder contents only when they are first expanded. getChildren picks a
 * branch by node type. Each folder loader asks the connection for names and passes a callback
 * that, on the UI thread, invalidates the folder, logs its size, refreshes it and re-selects the
 * item recorded by setSelectedPath. The flags given to the constructor decide whether views,
 * GridFS buckets and collection indexes appear. selectDatabase, selectCollection and findDatabase
 * search the viewer's top-level items for the ConnectionNode whose connection is the same object
 * as the one passed in.
 */
package t3.utils.connectiontree;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import t3.utils.connman.MongoConnection;
import t3.utils.hub.ConnectionHub;
import t3.utils.widgets.WidgetUtils;

public class ConnectionTreeContentProvider implements ITreeContentProvider {

	// flags controlling which child nodes are shown
    public static final int SHOW_COLLECTIONS = 1;
    public static final int SHOW_GRIDFS = 2;
    public static final int SHOW_VIEWS = 4;

	protected TreeViewer viewer;
	protected Display display;

	// used to try to re-select item after a refresh
	// we store the full path to the item
	private String selectedPath = "";
	/**
	 * Fixed at construction and read by getChildren and hasChildren.
	 */
	private int flags;

	/**
	 * Creates a connection tree content provider
	 * @param viewer - the tree viewer
	 * @param display - the display
	 */
	public ConnectionTreeContentProvider(TreeViewer viewer, Display display) {
		// With flags 0, no views, no GridFS buckets and no collection indexes are shown.
		this(viewer, display, 0);
	}

	/**
	 * Creates a connection tree content provider
	 * @param viewer - the tree viewer
	 * @param display - the display
	 * @param flags - various flags to control behavior
	 */
	public ConnectionTreeContentProvider(TreeViewer viewer, Display display, int flags) {
		this.viewer = viewer;
		this.display = display;
		this.flags = flags;
	}

	/**
	 * For example, ("shop", "orders") gives "shop.orders". A null or empty collection leaves just
	 * "shop", which can never match a child path because those always contain a dot.
	 */
	public void setSelectedPath(String db, String collection) {
		this.selectedPath = db;
		if (!Strings.isNullOrEmpty(collection)) {
			this.selectedPath += '.' + collection;
		}
	}

	public Object[] getChildren(Object element) {
		if (element instanceof ConnectionNode) { // connection -> databases, usually

			ConnectionNode node = (ConnectionNode)element;
			// The databases are copied into a new ArrayList, so putting the cluster node first
			// does not change the list that getDatabases returned.
			List dbs = new ArrayList(node.getDatabases());
            ConnectionHub.INSTANCE.logDatabaseCount(node, dbs.size());
			ClusterNode cluster = node.getClusterNode();
			if (cluster != null) {
                // The cluster node is refreshed again on the UI thread once the connection is up,
                // because its members may not be known yet at this point.
                node.getConnection().runWhenConnected(() -> {
                    Display.getDefault().asyncExec(() -> {
                        viewer.refresh(cluster, true);
                    });
                });
				dbs.add(0, cluster);
			}
			return dbs.toArray();

        } else if (element instanceof Database) {

            Database database = (Database)element;

            List folders = new ArrayList();
            // The "$external" database never gets any folders, and hasChildren reports it as
            // having no children.
            if (!database.isExternal()) {
                folders.add(database.getCollectionFolder());
                // The views folder is added only when the server is at least version 3.4 and
                // SHOW_VIEWS is set.
                if (database.getConnection().isServerVersionAtLeast(3, 4)) {
                    if ((flags & SHOW_VIEWS) > 0) {
                        folders.add(database.getViewFolder());
                    }
                }
                if ((flags & SHOW_GRIDFS) > 0) {
                    folders.add(database.getGridFsFolder());
                }
                folders.add(database.getSystemCollectionFolder());
                // Loading starts here when the database is first expanded, so the collection names
                // are requested before the collection folder itself is expanded.
                if (!database.isCollectionsLoaded()) {
                    loadDatabase(database);
                }
            }
            return folders.toArray();

        } else if (element instanceof GridFsFolder) {

            return loadGridFsBuckets((GridFsFolder)element);

        } else if (element instanceof SystemCollectionFolder) {

            return loadSystemCollections((SystemCollectionFolder)element);

		} else if (element instanceof CollectionFolder) {

			return loadCollections((CollectionFolder)element);

        } else if (element instanceof ViewFolder) {

            return loadViews((ViewFolder)element);

		} else if ((flags & SHOW_COLLECTIONS) > 0 && element instanceof Collection) {

			// Indexes under a collection are only listed when SHOW_COLLECTIONS is set. Otherwise a
			// collection falls through to the empty result below.
			return loadIndexes((Collection)element);

		} else if (element instanceof ClusterNode) {

			ClusterNode cluster = (ClusterNode)element;
			return cluster.getMembers().toArray();

		} else {

			// Leaf nodes and unknown elements have no children.
			return new Object[] { };

		}
	}

    /**
     * Returns whatever children the folder holds right now, which may be empty. The real list
     * arrives later through the callback, which refreshes this folder in the viewer.
     */
    private Object[] loadCollections(CollectionFolder folder) {
        MongoConnection connection = folder.getConnection();
        if (!folder.isLoaded()) {
            Logger.debug("CTCP: Loading collection names for " + folder.getDatabaseName());
            // The callback can run on another thread, so all folder and viewer work inside it goes
            // through asyncOnTree.
            Object cachedNames = connection.loadCollectionNames(folder.getDatabaseName(), false, e -> {
                asyncOnTree(() -> {
                    folder.invalidate();
                    ConnectionHub.INSTANCE.logCollectionCount(folder.getLogKey(), folder.getChildren().size());
                    Collection selectedChild = null;
                    // Each child path is built as "db.name" to match the format that
                    // setSelectedPath stores.
                    if (!selectedPath.isEmpty()) {
                        for (Collection child : (List<Collection>) folder.getChildren()) {
                            String path = folder.getDatabaseName() + "." + child.getName();
                            if (selectedPath.equals(path)) {
                                Logger.debug("re-selecting previously selected item");
                                selectedPath = "";
                                selectedChild = child;
                                break;
                            }
                        }
                    }
                    // The refresh has to come before setSelection, or the selected child might not
                    // have a tree item yet.
                    viewer.refresh(folder, true);
                    if (selectedChild != null) {
                        viewer.setSelection(new StructuredSelection(selectedChild));
                    }
                });
            });
            // A non-null return is treated as names that are already available. The folder is
            // invalidated now and a refresh is scheduled, without waiting for the callback.
            if (cachedNames != null) {
                folder.invalidate();
                refreshAsync(folder);
            }
        }
        return folder.getChildren().toArray();
    }

    private void refreshAsync(Object folder) {
        asyncOnTree(() -> viewer.refresh(folder, true));
    }

    /**
     * Runs the tree work on the UI thread. Both checks matter: the display may already be
     * disposed, and the tree may be disposed by the time the work runs; either way it is skipped.
     */
    private void asyncOnTree(Runnable work) {
        if (display.isDisposed()) {
            return;
        }
        display.asyncExec(() -> {
            if (!WidgetUtils.isNullOrDisposed(viewer.getTree())) {
                work.run();
            }
        });
    }

    /**
     * Same pattern as loadCollections, but for the view folder and View children.
     */
    private Object[] loadViews(ViewFolder folder) {
        MongoConnection connection = folder.getConnection();
        if (!folder.isLoaded()) {
            Logger.debug("CTCP: Loading view names for " + folder.getDatabaseName());
            Object cachedNames = connection.loadViewNames(folder.getDatabaseName(), e -> {
                asyncOnTree(() -> {
                    folder.invalidate();
                    ConnectionHub.INSTANCE.logCollectionCount(folder.getLogKey(), folder.getChildren().size());
                    View selectedChild = null;
                    if (!selectedPath.isEmpty()) {
                        for (View child : (List<View>) folder.getChildren()) {
                            String path = folder.getDatabaseName() + "." + child.getName();
                            if (selectedPath.equals(path)) {
                                Logger.debug("re-selecting previously selected item");
                                selectedPath = "";
                                selectedChild = child;
                                break;
                            }
                        }
                    }
                    viewer.refresh(folder, true);
                    if (selectedChild != null) {
                        viewer.setSelection(new StructuredSelection(selectedChild));
                    }
                });
            });
            if (cachedNames != null) {
                folder.invalidate();
                refreshAsync(folder);
            }
        }
        return folder.getChildren().toArray();
    }

    /**
     * Same pattern as loadCollections, using the system collection names of the database.
     */
    private Object[] loadSystemCollections(SystemCollectionFolder folder) {
        MongoConnection connection = folder.getConnection();
        if (!folder.isLoaded()) {
            Logger.debug("CTCP: Loading system collection names for " + folder.getDatabaseName());
            Object cachedNames = connection.loadSystemCollectionNames(folder.getDatabaseName(), e -> {
                asyncOnTree(() -> {
                    folder.invalidate();
                    ConnectionHub.INSTANCE.logCollectionCount(folder.getLogKey(), folder.getChildren().size());
                    Collection selectedChild = null;
                    if (!selectedPath.isEmpty()) {
                        for (Collection child : (List<Collection>) folder.getChildren()) {
                            String path = folder.getDatabaseName() + "." + child.getName();
                            if (selectedPath.equals(path)) {
                                Logger.debug("re-selecting previously selected item");
                                selectedPath = "";
                                selectedChild = child;
                                break;
                            }
                        }
                    }
                    viewer.refresh(folder, true);
                    if (selectedChild != null) {
                        viewer.setSelection(new StructuredSelection(selectedChild));
                    }
                });
            });
            if (cachedNames != null) {
                folder.invalidate();
                refreshAsync(folder);
            }
        }
        return folder.getChildren().toArray();
    }

    /**
     * Same pattern as loadCollections, using bucket names and GridFsBucket children.
     */
    private Object[] loadGridFsBuckets(GridFsFolder folder) {
        MongoConnection connection = folder.getConnection();
        if (!folder.isLoaded()) {
            Logger.debug("CTCP: Loading view names for " + folder.getDatabaseName());
            Object cachedNames = connection.loadBucketNames(folder.getDatabaseName(), e -> {
                asyncOnTree(() -> {
                    folder.invalidate();
                    ConnectionHub.INSTANCE.logCollectionCount(folder.getLogKey(), folder.getChildren().size());
                    GridFsBucket selectedChild = null;
                    if (!selectedPath.isEmpty()) {
                        for (GridFsBucket child : (List<GridFsBucket>) folder.getChildren()) {
                            String path = folder.getDatabaseName() + "." + child.getName();
                            if (selectedPath.equals(path)) {
                                Logger.debug("re-selecting previously selected item");
                                selectedPath = "";
                                selectedChild = child;
                                break;
                            }
                        }
                    }
                    viewer.refresh(folder, true);
                    if (selectedChild != null) {
                        viewer.setSelection(new StructuredSelection(selectedChild));
                    }
                });
            });
            if (cachedNames != null) {
                folder.invalidate();
                refreshAsync(folder);
            }
        }
        return folder.getChildren().toArray();
    }

    /**
     * Loads collection names for the whole database. When they arrive, every folder is invalidated
     * and refreshed, and the collection folder is expanded so the user sees the collections
     * straight away.
     */
    private void loadDatabase(final Database database) {
        Object cachedNames = database.getConnection().loadCollectionNames(database.getName(), false, e -> {
            // The display and the tree are checked separately because either may be disposed
            // before the load finishes.
            if (display != null && !display.isDisposed()) {
                display.asyncExec(() -> {
                    if (viewer != null && !WidgetUtils.isNullOrDisposed(viewer.getTree())) {
                        database.invalidate();
                        viewer.refresh(database.getCollectionFolder(), true);
                        viewer.refresh(database.getViewFolder(), true);
                        viewer.refresh(database.getSystemCollectionFolder(), true);
                        viewer.refresh(database.getGridFsFolder(), true);
                        viewer.setExpandedState(database.getCollectionFolder(), true);
                    }
                });
            }
        });

        if (cachedNames != null) {
            database.invalidate();
            display.asyncExec(() -> {
                viewer.setExpandedState(database.getCollectionFolder(), true);
            });
        }
    }

    /**
     * Rebuilds the collection's IndexNode children from the index names, either at once from a
     * returned list or later in the callback. The callback reads the names through getIndexNames.
     */
    protected Object[] loadIndexes(final Collection collection) {

		MongoConnection connection = collection.getConnection();

		if (!collection.isIndexesLoaded()) {
			Logger.debug("Loading index names");
			List<String> names = connection.loadIndexNames(collection.getDatabaseName(), collection.getName(), collection.getIndexQuery(), e -> {
				asyncOnTree(() -> {
					// The collection is cleared first so that a reload replaces the old index
					// nodes instead of adding duplicates.
					collection.clear();
					List<String> loadedNames = connection.getIndexNames(collection.getDatabaseName(), collection.getName(), collection.getIndexQuery());
					if (loadedNames != null) {
						for (String name : loadedNames) {
							// The new node is not kept here. It only reaches the collection
							// through whatever its constructor does with the collection argument.
							new IndexNode(name, collection);
						}
					}
					viewer.refresh(collection, true);
				});
			});
			if (names != null) { // we already loaded it
				collection.clear();
				for (String name : names) {
					new IndexNode(name, collection);
				}
			}
		}

		return collection.getIndexes().toArray();
	}

	/**
	 * Non-TreeNode elements have no parent, so the viewer treats them as roots.
	 */
	public Object getParent(Object element) {
		return element instanceof TreeNode ? ((TreeNode)element).getParentNode() : null;
	}

	/**
	 * Decides whether an expand arrow is shown, without loading anything.
	 */
	public boolean hasChildren(Object element) {

		if (element instanceof ConnectionNode) {
			ConnectionNode node = (ConnectionNode)element;
			// A connection shows an arrow only once it has at least one database.
			return node.getDatabases().size() > 0;
		} else if (element instanceof Database) {
			Database node = (Database)element;
			// Every database except "$external" shows an arrow, because getChildren always returns
			// its folders.
			return !node.isExternal();
		} else if (element instanceof BucketFolder) {
			BucketFolder node = (BucketFolder)element;
			// Folders show an arrow only if they already hold children, so a folder that has never
			// been loaded shows none.
			return node.getChildren().size() > 0;
		} else if ((flags & SHOW_COLLECTIONS) > 0 && element instanceof Collection) {
			Collection collection = (Collection)element;
			// A collection shows an arrow only if its indexes are already loaded and there is at
			// least one.
			return collection.getIndexes().size() > 0;
		} else if (element instanceof ClusterNode) {
			// Cluster nodes always show an arrow, even before their members are known.
			return true;
		}

		return false;
	}

	/**
	 * Only a List input produces root elements. Any other input gives an empty tree.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof List) {
			try {
				return ((List)inputElement).toArray();
			} catch (ClassCastException ex) {
				return new Object[] { };
			}
		} else {
			return new Object[] { };
		}
	}

	public void dispose() {
	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
	}

	public void selectDatabase(MongoConnection conn, String databaseName) {
		Database dbToSelect = null;

		// Only top-level items are searched, so the root of each connection must already be a
		// ConnectionNode in the tree.
		for (TreeItem connItem : this.viewer.getTree().getItems()) {
			if (connItem.getData() instanceof ConnectionNode) {
				ConnectionNode conNode = (ConnectionNode)connItem.getData();
				// Connections are matched by object identity, not by equality.
				if (conNode.getConnection() == conn) {
					for (Database db : (List<Database>) conNode.getDatabases()) {
						if (db.getName().equals(databaseName)) {
							dbToSelect = db;
							break;
						}
					}
				}
			}
		}

		if (dbToSelect != null) {
			viewer.setSelection(new StructuredSelection(dbToSelect), true);
		}
	}

	public void selectCollection(MongoConnection conn, String databaseName, String collectionName) {
		NamedTreeItem objToSelect = null;

		// The label lets a match at any depth leave all the nested loops at once.
		connections:
		for (TreeItem connItem : this.viewer.getTree().getItems()) {
			if (connItem.getData() instanceof ConnectionNode) {
				ConnectionNode conNode = (ConnectionNode)connItem.getData();
				if (conNode.getConnection() == conn) {
					for (Database db : (List<Database>) conNode.getDatabases()) {
						if (db.getName().equals(databaseName)) {
							// make sure the db is expanded
							viewer.setExpandedState(db, true);
							// make sure the collection list has been loaded already
							if (!db.isCollectionsLoaded()) {
								// Invalidating and then refreshing makes the viewer call
								// getChildren again. That starts an asynchronous load, so the
								// lists checked below may still be empty on this call.
								db.getCollectionFolder().invalidate();
								viewer.refresh(db.getCollectionFolder(), true);
							}
							// make sure the system collection list has been loaded already
							if (!db.isSystemCollectionsLoaded()) {
								db.getSystemCollectionFolder().invalidate();
								viewer.refresh(db.getSystemCollectionFolder(), true);
							}
                            // make sure the view list has been loaded already
                            if (!db.isViewsLoaded()) {
                                db.getViewFolder().invalidate();
                                viewer.refresh(db.getViewFolder(), true);
                            }
							// run through the collections
							for (Collection collection : (List<Collection>) db.getCollections()) {
								// Collections are searched first, then system collections, then
								// views, and the first name that matches wins.
								if (collection.getName().equals(collectionName)) {
									// make sure the collection folder is expanded
									viewer.setExpandedState(db.getCollectionFolder(), true);
									objToSelect = collection;
									break connections;
								}
							}
							// run through the system collections
							for (SystemCollection collection : (List<SystemCollection>) db.getSystemCollections()) {
								if (collection.getName().equals(collectionName)) {
									// make sure the collection folder is expanded
									viewer.setExpandedState(db.getSystemCollectionFolder(), true);
									objToSelect = collection;
									break connections;
								}
							}
                            // run through the views
                            for (View view : (List<View>) db.getViews()) {
                                if (view.getName().equals(collectionName)) {
                                    // make sure the view folder is expanded
                                    viewer.setExpandedState(db.getViewFolder(), true);
                                    objToSelect = view;
                                    break connections;
                                }
                            }
						}
					}
				}
			}
		}

		if (objToSelect != null) {
			viewer.setSelection(new StructuredSelection(objToSelect), true);
		}
	}

	/**
	 * Returns null when the connection is not in the tree or has no database with that name.
	 */
	public Database findDatabase(MongoConnection conn, String databaseName) {
		for (TreeItem connItem : this.viewer.getTree().getItems()) {
			if (connItem.getData() instanceof ConnectionNode) {
				ConnectionNode conNode = (ConnectionNode)connItem.getData();
				if (conNode.getConnection() == conn) {
					for (Database db : (List<Database>) conNode.getDatabases()) {
						if (db.getName().equals(databaseName)) {
							return db;
						}
					}
				}
			}
		}
		return null;
	}

}
