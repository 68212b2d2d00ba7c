/*
 * Builds the main window's connection tree pane: a toolbar whose buttons hand this view to
 * listener objects, and a multi-select TreeViewer whose input is the live list of connection
 * nodes, so adding or removing a node and then refreshing changes what is shown. Each action (add,
 * drop, rename, export, import, copy, paste) reads the current selection and sends its server
 * calls through run(), which logs and shows a failure and returns false; the tree model is changed
 * only when that call returns true. ActionHost owns this view and routes its Open and Close
 * commands and its refresh through it, and getViewFlags reports what the menus may do with the
 * selection.
 */
package t3.dataman.actions;

import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import org.bson.Document;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.pmw.tinylog.Logger;

import com.mongodb.MongoNamespace;
import com.mongodb.client.MongoDatabase;

import app.utils.ErrorUtils;
import app.utils.ExportBuilder;
import app.utils.ImportBuilder;
import t3.utils.connectiontree.BucketFolder;
import t3.utils.connectiontree.Collection;
import t3.utils.connectiontree.ConnectionNode;
import t3.utils.connectiontree.ConnectionTooltipLabelProvider;
import t3.utils.connectiontree.ConnectionTreeContentProvider;
import t3.utils.connectiontree.Database;
import t3.utils.connectiontree.GridFsBucket;
import t3.utils.connectiontree.IndexNode;
import t3.utils.connectiontree.NamedTreeItem;
import t3.utils.connectiontree.SystemCollection;
import t3.utils.connectiontree.TreeNode;
import t3.utils.connectiontree.View;
import t3.utils.connman.ConnectMode;
import t3.utils.connman.MongoConnection;
import t3.utils.docsview.CollectionView;
import t3.utils.query.model.LiveQuery;
import t3.utils.connman.ConnectionConfig;
import t3.utils.jobs.Job;

/**
 * The connection tree of the main window: one node per open connection, with its databases,
 * collections and indexes, and the tree's own toolbar.
 */
public class ConnectionTreeView {

  /**
   * The owning window, which supplies the connection manager, the exporter, the job list and the
   * editor pane that Open and Export work against.
   */
  final ActionHost appWindow;
  private final Composite control;
  private final TreeViewer viewer;
  /**
   * The viewer's input object itself, not a copy; changing it alters the tree only once
   * viewer.refresh() runs, and its order is the order of the connections on screen.
   */
  private final List<ConnectionNode> connections = new ArrayList<>();

  ConnectionTreeView( ActionHost appWindow, Composite parent ) {
    this.appWindow = appWindow;
    control = new Composite( parent, SWT.NONE );
    control.setLayout( new GridLayout() );
    // SWT.WRAP lets the eight buttons wrap onto further rows when the pane is narrow instead of
    // being cut off.
    ToolBar toolBar = new ToolBar( control, SWT.FLAT | SWT.WRAP );
    toolBar.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
    // Each button's listener is given this view rather than the window, so the toolbar acts on
    // this tree's selection.
    addTool( toolBar, "Add", "Connect, or add a collection to the selected database", new AddEntryListener( this ) );
    addTool( toolBar, "Remove", "Disconnect, drop the selected collection or index", new RemoveEntryListener( this ) );
    addTool( toolBar, "Edit", "Rename the selected collection", new EditSelectedListener( this ) );
    addTool( toolBar, "Open", "Open the selected item", new RunSelectedListener( this ) );
    addTool( toolBar, "Import", "Import into the selected connection, database or collection", new ImportListener( this ) );
    addTool( toolBar, "Export", "Export the selected collection or the documents tab", new ExportListener( this ) );
    addTool( toolBar, "Paste", "Connect to the connection string on the clipboard", new PasteListener( this ) );
    addTool( toolBar, "Options", "Preferences", new ShowOptionsListener( this ) );
    // SWT.MULTI allows several nodes to be selected, which removeEntry, copy, getViewFlags and
    // ActionHost.compareSelection rely on when they read the whole selection.
    viewer = new TreeViewer( control, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL );
    viewer.getTree().setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
    // The flags are OR-ed bit values, so the tree lists collections, GridFS buckets and views
    // under each database.
    viewer.setContentProvider( new ConnectionTreeContentProvider( viewer, parent.getDisplay(),
        ConnectionTreeContentProvider.SHOW_COLLECTIONS | ConnectionTreeContentProvider.SHOW_GRIDFS | ConnectionTreeContentProvider.SHOW_VIEWS ) );
    viewer.setLabelProvider( new ConnectionTooltipLabelProvider() );
    // The label provider's tooltip texts only appear once JFace tooltip support is enabled on the
    // viewer.
    ColumnViewerToolTipSupport.enableFor( viewer );
    viewer.setInput( connections );
  }

  private static void addTool( ToolBar toolBar, String text, String tip, SelectionListener listener ) {
    ToolItem item = new ToolItem( toolBar, SWT.PUSH );
    item.setText( text );
    item.setToolTipText( tip );
    item.addSelectionListener( listener );
  }

  /** Shows an open connection at the end of the tree; anything else is ignored. */
  public void addConnection( Object connection ) {
    // The parameter is an Object, so a null result or any other type fails the instanceof test and
    // leaves the tree unchanged.
    if( connection instanceof MongoConnection ) {
      ConnectionNode node = new ConnectionNode( (MongoConnection) connection );
      connections.add( node );
      // The viewer must know the new node before it can expand it, so the refresh has to come
      // first.
      viewer.refresh();
      viewer.setExpandedState( node, true );
    }
  }

  /** Connects, or adds a collection to the database of the selection. */
  public void addEntry() {
    TreeNode node = getSelectedNode();
    // A selected collection or index resolves to its enclosing database; with a connection node or
    // nothing selected there is none, and the call connects instead.
    Database db = databaseOf( node );
    if( db == null ) {
      addConnection( appWindow.connectionManager.connect() );
      return;
    }
    InputDialog dialog = new InputDialog( getShell(), "Add Collection", "Name of the new collection in " + db.getName() + ":", "", null );
    // Cancelling or entering an empty name does nothing.
    if( dialog.open() == Window.OK && !dialog.getValue().isEmpty() ) {
      // The tree gains the node only after the server created the collection; it is marked as new
      // and only its folder is refreshed, with labels updated.
      if( run( "Add Collection", () -> mongo( db ).createCollection( dialog.getValue() ) ) ) {
        Collection created = new Collection( dialog.getValue(), db.getCollectionFolder() );
        created.setNew( true );
        db.getCollectionFolder().addChild( created );
        viewer.refresh( db.getCollectionFolder(), true );
      }
    }
  }

  /** Disconnects a connection, or drops the selected collections or indexes after asking. */
  public void removeEntry() {
    SelectionSummary summary = new SelectionSummary();
    List<IndexNode> indexes = new ArrayList<>();
    // Connection nodes in the selection are closed first; the loop below then handles the other
    // kinds of node.
    closeSelectedConnections();
    for( Object o : ((IStructuredSelection) viewer.getSelection()).toList() ) {
      // Placeholder nodes of every kind are skipped. SystemCollection is tested before Collection,
      // so a node matching both lands in the system group.
      if( o instanceof IndexNode && !((IndexNode) o).isPlaceholder() ) {
        indexes.add( (IndexNode) o );
      }
      else if( o instanceof SystemCollection && !((SystemCollection) o).isPlaceholder() ) {
        summary.systemCollections.add( o );
      }
      else if( o instanceof Collection && !((Collection) o).isPlaceholder() ) {
        summary.collections.add( o );
      }
      else if( o instanceof View && !((View) o).isPlaceholder() ) {
        summary.views.add( o );
      }
    }
    // Collections, then views, then system collections are dropped in that order, after one
    // confirmation for all of them; for instance two collections and a view give a count of 3.
    List<NamedTreeItem> items = new ArrayList<>();
    items.addAll( summary.collections );
    items.addAll( summary.views );
    items.addAll( summary.systemCollections );
    if( !summary.isEmpty() && MessageDialog.openConfirm( getShell(), "Drop " + summary, "Drop " + items.size() + " " + summary + "?" ) ) {
      for( NamedTreeItem item : items ) {
        // Each drop is its own server call: a failure is reported and leaves that node in its
        // folder, and the loop goes on with the rest.
        if( run( "Drop", () -> mongo( item.getDatabase() ).getCollection( item.getName() ).drop() ) ) {
          ((BucketFolder) item.getParentNode()).getChildren().remove( item );
        }
      }
    }
    // Refreshes even when nothing was dropped, so the closed connections disappear from the tree.
    viewer.refresh();
    // Indexes get their own confirmation, asked only after the collections have been handled.
    if( !indexes.isEmpty() && MessageDialog.openConfirm( getShell(), "Drop Index", "Drop " + indexes.size() + " index(es)?" ) ) {
      for( IndexNode index : indexes ) {
        if( run( "Drop Index", () -> mongo( index.getDatabase() ).getCollection( index.getCollection().getName() ).dropIndex( index.getName() ) ) ) {
          index.getCollection().getIndexes().remove( index );
        }
      }
      viewer.refresh();
    }
  }

  /** Closes the selected connections and takes them out of the tree. */
  void closeSelectedConnections() {
    for( Object o : ((IStructuredSelection) viewer.getSelection()).toList() ) {
      if( o instanceof ConnectionNode ) {
        // The node leaves the tree's input list before its connection is closed through the
        // manager.
        connections.remove( o );
        appWindow.connectionManager.closeConnection( ((ConnectionNode) o).getConnection() );
      }
    }
    viewer.refresh();
  }

  /** Renames the selected collection; on a connection, opens the connection manager. */
  public void editSelected() {
    TreeNode node = getSelectedNode();
    // On a connection node Edit starts a new connect and appends the result; the selected
    // connection itself is left as it is.
    if( node instanceof ConnectionNode ) {
      addConnection( appWindow.connectionManager.connect() );
    }
    else if( node instanceof Collection && !((Collection) node).isPlaceholder() ) {
      Collection coll = (Collection) node;
      InputDialog dialog = new InputDialog( getShell(), "Rename Collection", "New name of " + coll.getName() + ":", coll.getName(), null );
      // Cancelling or keeping the same name skips the server call.
      if( dialog.open() == Window.OK && !dialog.getValue().equals( coll.getName() ) ) {
        if( run( "Rename Collection", () -> mongo( coll.getDatabase() ).getCollection( coll.getName() )
            .renameCollection( new MongoNamespace( coll.getDatabaseName(), dialog.getValue() ) ) ) ) {
          BucketFolder folder = (BucketFolder) coll.getParentNode();
          // A fresh node replaces the old one at the same index, keeping the folder's order.
          folder.getChildren().set( folder.getChildren().indexOf( coll ), new Collection( dialog.getValue(), folder ) );
          viewer.refresh( folder, true );
        }
      }
    }
  }

  /**
   * Opens the export wizard: for the documents tab on top (its query result, its selection or its
   * collection) unless the tree has the focus, else for the database or collection selected in the tree.
   */
  public void export() {
    Control tab = appWindow.currentTab();
    // The tab path is taken only when the tree lacks focus and the top tab shows a collection;
    // otherwise export falls through to the tree selection.
    if( !hasFocus() && tab instanceof CollectionView ) {
      CollectionView view = (CollectionView) tab;
      // The query is read once; the suppliers below read this same object when the wizard asks for
      // them.
      LiveQuery query = view.getQuery();
      // With no sort the wizard receives an empty string, and with no filter a null query string.
      new ExportBuilder( view, appWindow.exporter, appWindow.jobs ).setUseDefaultSource( false )
          .setQuerySource( () -> query, query::getDescription, () -> query.getSort() == null ? "" : query.getSort().toJson() )
          .setQueryString( () -> query.getFilter() == null ? null : query.getFilter().toJson() )
          .setSkip( query.getSkip() ).setLimit( query.getLimit() )
          .setDocuments( view::getDocuments, () -> view.getDocuments().size() )
          .setSelectedDocuments( () -> view.getTreePanel().getSelectedGroups() )
          .setClient( () -> appWindow.connectionManager ).setJob( () -> appWindow.jobs ).export();
      return;
    }
    TreeNode node = getSelectedNode();
    // Only a database or a non-placeholder collection can be exported from the tree; anything else
    // returns quietly.
    if( !(node instanceof Database) && (!(node instanceof Collection) || ((Collection) node).isPlaceholder()) ) {
      return;
    }
    // A null collection name hands the exporter the whole database.
    String coll = node instanceof Database ? null : node.getName();
    new ExportBuilder( node.getConnection(), databaseOf( node ).getName(), coll, appWindow.exporter, appWindow.jobs )
        .setShellSupplier( this::getShell ).setClient( () -> appWindow.connectionManager ).setJob( () -> appWindow.jobs ).export();
  }

  /**
   * Opens the import wizard for the connection of the selection, its targets preset from the
   * selected database or collection; the import runs as jobs of the window.
   */
  public List<Job> importData() {
    TreeNode node = getSelectedNode();
    if( node == null || node.getConnection() == null ) {
      // With no node or no connection behind it, an empty job list is returned and no wizard
      // opens.
      return new ArrayList<>();
    }
    Database db = databaseOf( node );
    // Only a real collection presets the target collection; for other nodes only the database, if
    // any, is preset.
    String coll = node instanceof Collection && !((Collection) node).isPlaceholder() ? node.getName() : null;
    return new ImportBuilder( node.getConnection(), db == null ? null : db.getName(), coll, appWindow.connectionManager, appWindow.exporter, appWindow.jobs )
        .importData( getShell() );
  }

  /** Puts the paths of the selected nodes on the clipboard, a line each ("db.collection"). */
  public void copy() {
    StringBuilder text = new StringBuilder();
    for( Object o : ((IStructuredSelection) viewer.getSelection()).toList() ) {
      // The cast expects every selected element to be a TreeNode.
      TreeNode node = (TreeNode) o;
      String path = node instanceof Database || node instanceof ConnectionNode ? node.getName()
          : node instanceof NamedTreeItem ? ((NamedTreeItem) node).getDatabaseName() + "." + node.getName() : node.getName();
      // Lines are joined by newlines with none at the end; other nodes contribute their bare name.
      text.append( text.length() == 0 ? "" : "\n" ).append( path );
    }
    if( text.length() > 0 ) {
      // The clipboard is created and disposed within this call, and nothing is touched when the
      // selection is empty.
      Clipboard clipboard = new Clipboard( control.getDisplay() );
      clipboard.setContents( new Object[] { text.toString() }, new Transfer[] { TextTransfer.getInstance() } );
      clipboard.dispose();
    }
  }

  /** Connects to the connection string on the clipboard and shows the connection. */
  public void paste() {
    Clipboard clipboard = new Clipboard( control.getDisplay() );
    Object text = clipboard.getContents( TextTransfer.getInstance() );
    clipboard.dispose();
    if( !(text instanceof String) || !((String) text).trim().startsWith( "mongodb" ) ) {
      return;
    }
    ConnectionConfig config = appWindow.connectionManager.getConnectionService().parseConfig( ((String) text).trim() );
    // A null config skips connecting, and a null future skips the rest.
    Future result = config == null ? null : appWindow.connectionManager.submitConnect( config, ConnectMode.CONNECT, null );
    if( result != null ) {
      // result.get() blocks the UI thread until the connect finishes; its checked exceptions are
      // wrapped in IllegalStateException because a Runnable cannot throw them and run() catches
      // only RuntimeException.
      run( "Connect", () -> {
        try {
          addConnection( result.get() );
        }
        catch( Exception e ) {
          throw new IllegalStateException( e );
        }
      } );
    }
  }

  public void runSelected() {
    // Goes through the window so the toolbar's Open and the menu's Open share one path, acting on
    // the main editor pane.
    appWindow.openSelection( appWindow.dataManView.panel );
  }

  void expandSelected() {
    TreeNode node = getSelectedNode();
    if( node != null ) {
      // Toggles the node: an expanded node collapses and a collapsed one expands.
      viewer.setExpandedState( node, !viewer.getExpandedState( node ) );
    }
  }

  /** Drops what each connection cached and reloads its databases and their folders from the server. */
  public void refreshView() {
    for( ConnectionNode node : connections ) {
      // The cache is cleared before reloading so the reload reads the server rather than cached
      // data; each database's folders are then reset.
      node.getConnection().clearCache();
      node.reloadDatabases();
      for( Object db : node.getDatabases() ) {
        ((Database) db).resetFolders();
      }
    }
    viewer.refresh();
  }

  /** The tree has no filter of its own; it is shown whole again. */
  public void clearFilter() {
    // Removes every filter set on the viewer.
    viewer.resetFilters();
  }

  public boolean hasFocus() {
    // Export and ActionHost.closeItem use this to decide whether a command targets the tree or the
    // open tab.
    return viewer.getTree().isFocusControl();
  }

  public SettingsFlags getDocumentFlags() {
    // Document menus get the same flags as the view menus.
    return getViewFlags();
  }

  /** What the menus may do with the selection. */
  public SettingsFlags getViewFlags() {
    SettingsFlags flags = new SettingsFlags();
    List selection = ((IStructuredSelection) viewer.getSelection()).toList();
    TreeNode node = getSelectedNode();
    // Most flags look only at the first selected node; canDropIndexes and multipleSelected look at
    // the whole selection.
    flags.canCopyNames = node != null;
    flags.canServerStatus = node != null && node.getConnection() != null && node.getConnection().isConnected();
    flags.canClose = node instanceof ConnectionNode;
    flags.canOpenCollection = node instanceof Collection && !((Collection) node).isPlaceholder();
    flags.canOpenFile = node instanceof GridFsBucket;
    // Every selected node must be a real index, and an empty selection gives false.
    flags.canDropIndexes = !selection.isEmpty() && selection.stream().allMatch( o -> o instanceof IndexNode && !((IndexNode) o).isPlaceholder() );
    flags.multipleSelected = selection.size() > 1;
    return flags;
  }

  public TreeNode getSelectedNode() {
    // Only the first selected element counts; one that is not a TreeNode gives null.
    Object first = ((IStructuredSelection) viewer.getSelection()).getFirstElement();
    return first instanceof TreeNode ? (TreeNode) first : null;
  }

  public TreeViewer getTreeView() {
    return viewer;
  }

  public Tree getTree() {
    return viewer.getTree();
  }

  public Composite getControl() {
    return control;
  }

  public TreeItem[] getSelection() {
    return viewer.getTree().getSelection();
  }

  public List<ConnectionNode> getConnections() {
    return connections;
  }

  private org.eclipse.swt.widgets.Shell getShell() {
    return control.getShell();
  }

  private static Database databaseOf( TreeNode node ) {
    // Walks up the parents; a connection node, a node outside any database or null gives null.
    while( node != null && !(node instanceof Database) ) {
      node = node.getParentNode();
    }
    return (Database) node;
  }

  private static MongoDatabase mongo( Database db ) {
    // A database handle is taken from the connection's client by the node's name for every call.
    return db.getConnection().getClient().getDatabase( db.getName() );
  }

  /** Runs a server task; a failure is shown and gives false. */
  private boolean run( String title, Runnable task ) {
    // Only RuntimeException is caught; the title fills the {} placeholder of the log message and
    // the error dialog shows the exception's message.
    try {
      task.run();
      return true;
    }
    catch( RuntimeException e ) {
      Logger.warn( e, "{} failed", title );
      MessageDialog.openError( getShell(), title, ErrorUtils.getMessage( e ) );
      return false;
    }
  }
}
