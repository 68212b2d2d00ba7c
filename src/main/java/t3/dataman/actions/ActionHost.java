package t3.dataman.actions;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppState;
import app.utils.Links;
import app.utils.Refreshable;
import app.utils.ScriptEditor;
import t3.dataman.actions.elements.ElementEditor;
import t3.dataman.actions.fields.FieldEditor;
import t3.dataman.actions.tree.TreeEditor;
import t3.utils.connectiontree.Collection;
import t3.utils.connectiontree.ConnectionNode;
import t3.utils.connectiontree.TreeNode;
import t3.utils.connman.MongoConnection;
import t3.utils.connman.ConnectionManager;
import t3.utils.docsview.DocsView;
import t3.utils.docsview.DocumentsExporter;
import t3.utils.jobs.JobManager;
import t3.utils.connman.servers.ServerConnection;
import t3.utils.docsview.CompareView;
import t3.utils.gui.dialogs.preferences.PreferencesPage;

/**
 * The main window: the connection tree on the left, the open items on the right, and the menus
 * and toolbar of DataManView. The window built last is the current one.
 */
public class ActionHost {

  private static volatile ActionHost current;

  public final ConnectionManager connectionManager;
  /** The window's background jobs (exports, imports) and the exporter that runs them. */
  public final JobManager jobs = new JobManager();
  public final DocumentsExporter exporter;
  private final Shell shell;
  private final ConnectionTreeView connectionTree;
  private final EditorPane panel;
  final DataManView dataManView;

  public ActionHost( Display display, ConnectionManager connectionManager ) {
    this.connectionManager = connectionManager;
    shell = new Shell( display );
    shell.setText( AppState.getName() );
    exporter = new DocumentsExporter( shell );
    shell.setLayout( new GridLayout() );
    SashForm sash = new SashForm( shell, SWT.HORIZONTAL );
    sash.setLayoutData( new GridData( SWT.FILL, SWT.FILL, true, true ) );
    connectionTree = new ConnectionTreeView( this, sash );
    panel = new EditorPane( sash );
    sash.setWeights( 1, 2 );
    dataManView = new DataManView( this, shell, panel );
    shell.setSize( 1000, 700 );
    current = this;
  }

  public static ActionHost getCurrent() {
    return current;
  }

  public void open() {
    shell.open();
  }

  public Shell getShell() {
    return shell;
  }

  public ConnectionTreeView getConnectionTree() {
    return connectionTree;
  }

  /** The control of the selected tab, or null. */
  public Control currentTab() {
    return panel.currentControl();
  }

  /** The documents view of the selected tab; with none, a view without a filter of its own. */
  public DocsView currentView() {
    DocsView view = panel.currentEditor( DocsView.class );
    return view != null ? view : () -> true;
  }

  /** Shows the program's name, edition and licence state; message adds a line when not null. */
  public void showAbout( Shell parent, String message ) {
    String text = AppState.getAppInfo().getEdition().getFullAppName() + "\n\nLicence: "
        + (AppState.getLicense().isFullLicense() ? "full licence" : "unlicensed")
        + (message == null ? "" : "\n\n" + message);
    MessageDialog.open( MessageDialog.INFORMATION, parent, "About " + AppState.getName(), text, SWT.NONE );
  }

  public void showPreferences( Shell parent ) {
    showPreferences( parent, null );
  }

  /** Opens the preferences at the given page (the first page for null). */
  public void showPreferences( Shell parent, PreferencesPage page ) {
    new PreferencesDialog( parent, page ).open();
  }

  public void showOptions() {
    showPreferences( shell );
  }

  public void openHelp() {
    Program.launch( Links.HELP.getUrl() );
  }

  /** A script with unsaved changes is replaced only when the user agrees. */
  public boolean canReplaceScript( ScriptEditor editor ) {
    return !editor.isDirty() || MessageDialog.openQuestion( editor.getShell(), "Replace Script",
        "The script has unsaved changes. Replace it?" );
  }

  public DocumentEditor getDocumentEditor( EditorPane pane ) {
    return pane.currentEditor( DocumentEditor.class );
  }

  public ContentEditor getContentEditor( EditorPane pane ) {
    return pane.currentEditor( ContentEditor.class );
  }

  public ElementEditor getElementEditor( EditorPane pane ) {
    return pane.currentEditor( ElementEditor.class );
  }

  public FieldEditor getFieldEditor( EditorPane pane ) {
    return pane.currentEditor( FieldEditor.class );
  }

  public TreeEditor treeEditor( EditorPane pane ) {
    return pane.currentEditor( TreeEditor.class );
  }

  public void refreshView() {
    connectionTree.refreshView();
  }

  public void refreshDocuments() {
    if( panel.currentControl() instanceof Refreshable ) {
      ((Refreshable) panel.currentControl()).refresh();
    }
  }

  /** Closes the connection selected in the focused tree, else the selected tab. */
  public void closeItem( EditorPane pane ) {
    if( connectionTree.hasFocus() && connectionTree.getSelectedNode() instanceof ConnectionNode ) {
      connectionTree.closeSelectedConnections();
    }
    else {
      pane.closeSelected();
    }
  }

  /** Opens the node selected in the tree: a collection in a documents tab; a node with children opens by expanding. */
  public void openSelection( EditorPane pane ) {
    TreeNode node = connectionTree.getSelectedNode();
    if( node instanceof Collection && !((Collection) node).isPlaceholder() ) {
      CollectionEditor.open( panel, node.getConnection(), ((Collection) node).getDatabaseName(), node.getName() );
    }
    else {
      connectionTree.expandSelected();
    }
  }

  /** Compares the two collections selected in the tree: the first is the source, the second the target. */
  public void compareSelection() {
    List<?> nodes = ((IStructuredSelection) connectionTree.getTreeView().getSelection()).toList();
    if( nodes.size() == 2 && nodes.stream().allMatch( n -> n instanceof Collection && !((Collection) n).isPlaceholder() ) ) {
      Collection source = (Collection) nodes.get( 0 );
      Collection target = (Collection) nodes.get( 1 );
      CompareView.addTab( panel.getTabs(), new CompareView( panel.getTabs(), source.getConnection(), source.getDatabaseName(),
          source.getName(), target.getConnection(), target.getDatabaseName(), target.getName() ) );
    }
  }

  public void showServerStatus() {
    showServerInfo( ServerInfoWindow.STATUS );
  }

  public void showServerBuildInfo() {
    showServerInfo( ServerInfoWindow.BUILD_INFO );
  }

  public void showServerCharts() {
    MongoConnection connection = selectedConnection();
    if( connection != null ) {
      new ServerChartsWindow( shell, connection.getLabel(), () -> ServerInfoWindow.run( connection.getClient(), ServerInfoWindow.STATUS ) ).open();
    }
  }

  public void showServerStatusFor( ServerConnection server ) {
    new ServerInfoWindow( shell, ServerInfoWindow.STATUS, server ).open();
  }

  public void showServerBuildInfoFor( ServerConnection server ) {
    new ServerInfoWindow( shell, ServerInfoWindow.BUILD_INFO, server ).open();
  }

  public void showServerChartsFor( ServerConnection server ) {
    new ServerChartsWindow( shell, server.getDisplayName(), () -> ServerInfoWindow.run( server, ServerInfoWindow.STATUS ) ).open();
  }

  private void showServerInfo( String command ) {
    MongoConnection connection = selectedConnection();
    if( connection != null ) {
      new ServerInfoWindow( shell, command, connection ).open();
    }
  }

  private MongoConnection selectedConnection() {
    TreeNode node = connectionTree.getSelectedNode();
    return node == null ? null : node.getConnection();
  }
}
