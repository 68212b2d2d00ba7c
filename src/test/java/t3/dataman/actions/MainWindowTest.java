package t3.dataman.actions;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.bson.Document;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;
import com.mongodb.client.model.Indexes;

import app.utils.AppState;
import de.bwaldvogel.mongo.MongoServer;
import stubs.MongoStandIn;
import t3.veltavio.connman.SwtDriver;
import t3.utils.connectiontree.Collection;
import t3.utils.connectiontree.ConnectionNode;
import t3.utils.connectiontree.ConnectionTooltipLabelProvider;
import t3.utils.connectiontree.ConnectionTreeContentProvider;
import t3.utils.connectiontree.Database;
import t3.utils.connectiontree.IndexNode;
import t3.utils.connman.ConnectionConfig;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.MongoClientBackend;
import t3.utils.connman.servers.ServerConnection;
import t3.utils.settings.AppSettings;

/**
 * The main window as the program starts it, against the in-process MongoDB stand-in; the window
 * is opened once and the tests run in order, Exit last.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainWindowTest {

  /**
   * One temporary directory for the whole class, installed as the program's data directory before
   * the window is built.
   */
  @TempDir
  static Path dataDir;

  private MongoServer server;
  private Display display;
  private ActionHost host;

  @BeforeAll
  void start() {
    // Set before the manager and window are created, so whatever they store goes to the temporary
    // directory.
    System.setProperty( AppState.DATA_DIR_PROPERTY, dataDir.toString() );
    server = MongoStandIn.start( 0 );
    int port = server.getLocalAddress().getPort();
    try( MongoClient client = new MongoClient( "127.0.0.1", port ) ) {
      // One document and an ascending sku index give the counts checked later: one object, and two
      // indexes (_id_ plus sku_1).
      client.getDatabase( "shop" ).getCollection( "orders" ).insertOne( new Document( "sku", "a" ).append( "qty", 2 ) );
      client.getDatabase( "shop" ).getCollection( "orders" ).createIndex( Indexes.ascending( "sku" ) );
    }
    display = Display.getDefault();
    ConnectionManager manager = new ConnectionManager( new MongoClientBackend() );
    ConnectionConfig config = new ConnectionConfig();
    config.setName( "Local" );
    config.setHost( "127.0.0.1" );
    config.setPort( port );
    manager.addConnections( new ConnectionConfig[] { config } );
    host = new ActionHost( display, manager );
    host.open();
  }

  @AfterAll
  void stop() {
    // Only the server is stopped here; the window is already disposed by the Exit test.
    server.shutdownNow();
  }

  @Test
  @Order( 1 )
  void windowOpensWithMenusAndTree() {
    assertTrue( host.getShell().isVisible() );
    assertSame( host, ActionHost.getCurrent() );
    String[] menus = { "File", "Edit", "Document", "Element", "Server", "Help" };
    MenuItem[] items = host.getShell().getMenuBar().getItems();
    // Only the first six top-level menus are compared, in order, with mnemonic ampersands removed.
    for( int i = 0; i < menus.length; i++ ) {
      assertEquals( menus[ i ], items[ i ].getText().replace( "&", "" ) );
    }
    assertTrue( host.getConnectionTree().getTree().isVisible() );
    // The tree is empty until a connection is made in the next test.
    assertEquals( 0, host.getConnectionTree().getTree().getItemCount() );
  }

  @Test
  @Order( 2 )
  void connectingThroughTheManagerShowsDatabasesCollectionsAndIndexes() {
    // The Connection Manager handler selects "Local" and registers the Recent Connections handler
    // before pressing Connect, so that handler is in place when that shell appears.
    SwtDriver.onShell( display, "Connection Manager", s -> {
      selectRow( s, "Local" );
      SwtDriver.onShell( display, "Recent Connections", p -> {
        // OK is pressed only once it becomes enabled, which waitFor polls for while the event loop
        // runs.
        waitFor( () -> SwtDriver.find( p, Button.class, b -> b.getText().equals( "OK" ) ).isEnabled() );
        SwtDriver.press( p, "OK" );
      } );
      SwtDriver.press( s, "&Connect" );
    } );
    menuItem( "File", "Connect..." ).notifyListeners( SWT.Selection, new Event() );

    List<ConnectionNode> nodes = host.getConnectionTree().getConnections();
    assertEquals( 1, nodes.size() );
    assertEquals( "Local", host.getConnectionTree().getTree().getItem( 0 ).getText() );
    Database shop = (Database) nodes.get( 0 ).getDatabases().stream().filter( d -> ((Database) d).getName().equals( "shop" ) ).findFirst().get();
    // Expanding the database node is what this test uses to get its collections loaded; waitFor
    // then pumps until they are in.
    host.getConnectionTree().getTreeView().expandToLevel( shop, 1 );
    waitFor( shop::isCollectionsLoaded );
    Collection orders = shop.getCollection( "orders" );
    host.getConnectionTree().getTreeView().expandToLevel( orders, 1 );
    waitFor( orders::isIndexesLoaded );
    // Index names are sorted before comparing, so the check does not depend on the order the
    // server lists them.
    assertEquals( List.of( "_id_", "sku_1" ), orders.getIndexes().stream().map( i -> ((IndexNode) i).getName() ).sorted().toList() );
    assertNotNull( host.getConnectionTree().getTreeView().testFindItem( orders ) );
  }

  @Test
  @Order( 3 )
  void databaseTooltipShowsDbStats() {
    Database shop = shop();
    ConnectionTooltipLabelProvider labels = new ConnectionTooltipLabelProvider();
    // No stats are cached for shop yet, so the first tooltip shows only the placeholder line.
    assertEquals( "Database: shop\nRetrieving stats ...", labels.getToolTipText( shop ) );
    waitFor( () -> shop.getConnection().getCachedStats( "shop" ) != null );
    String tip = labels.getToolTipText( shop );
    // Collections 1 is orders, Objects 1 is the seeded document, and Indexes 2 is _id_ plus sku_1.
    assertTrue( tip.startsWith( "Database: shop\nCollections: 1\nObjects: 1" ), tip );
    assertTrue( tip.contains( "Indexes: 2" ), tip );
  }

  @Test
  @Order( 4 )
  void serverStatusAndBuildInfoShowTheServersAnswers() {
    // Selecting the connection node makes the Server menu act on this single server.
    host.getConnectionTree().getTreeView().setSelection( new StructuredSelection( host.getConnectionTree().getConnections().get( 0 ) ) );
    // showing the menu rebuilds the plain server items for a single server
    menuItem( "Server", "Copy Names" ).getParent().notifyListeners( SWT.Show, new Event() );
    // windowText waits until the output window's text no longer starts with "Running", so the
    // answer is checked and not the progress text.
    host.dataManView.serverStatusItem.notifyListeners( SWT.Selection, new Event() );
    assertTrue( windowText( "Server Status - Local" ).contains( "\"uptime\"" ) );
    host.dataManView.serverBuildInfoItem.notifyListeners( SWT.Selection, new Event() );
    assertTrue( windowText( "Server Build Info - Local" ).contains( "\"version\"" ) );

    // the per-server build entry shows build info for its server
    ServerConnection member = shop().getConnection().getServerConnections().get( 0 );
    // The per-server listener is built and called directly for the connection's first server
    // member, with null for the unused arguments and the event.
    new ServerBuildSelectListener( new ServerMenuShownListener( host.dataManView, null, null ), member ).widgetSelected( null );
    assertTrue( windowText( "Server Build Info - " + member.getDisplayName() ).contains( "\"version\"" ) );
  }

  @Test
  @Order( 5 )
  void aboutShowsTheLicenceAndAPreferenceChangeIsKept() {
    // A one-element array lets the dialog handler hand the collected label text back out of the
    // lambda.
    String[] about = new String[1];
    SwtDriver.onShell( display, "About " + AppState.getName(), s -> {
      about[ 0 ] = labels( s );
      SwtDriver.press( s, "OK" );
    } );
    menuItem( "Help", "About" ).notifyListeners( SWT.Selection, new Event() );
    assertTrue( about[ 0 ].contains( "Free Edition" ) && about[ 0 ].contains( "unlicensed" ), about[ 0 ] );

    // With a fresh data directory the charts setting starts enabled, which this test then changes
    // through the dialog.
    assertTrue( AppSettings.getInstance().isChartsEnabled() );
    SwtDriver.onShell( display, "Preferences", s -> {
      SwtDriver.find( s, Button.class, b -> b.getText().equals( "Enable server status charts" ) ).setSelection( false );
      SwtDriver.press( s, "Apply and Close" );
    } );
    menuItem( "File", "Preferences..." ).notifyListeners( SWT.Selection, new Event() );
    assertFalse( AppSettings.getInstance().isChartsEnabled() );
  }

  @Test
  @Order( 6 )
  void nextTabMovesToTheNextTabAndTreeFocusLeavesOnlyItsEditItem() {
    CTabFolder tabs = host.dataManView.panel.getTabs();
    for( String name : new String[] { "one", "two" } ) {
      // Two plain tabs are added so there is somewhere to move: Next Tab goes from 0 to 1 and
      // Previous Tab back to 0.
      CTabItem tab = new CTabItem( tabs, SWT.NONE );
      tab.setText( name );
      tab.setControl( new Label( tabs, SWT.NONE ) );
    }
    tabs.setSelection( 0 );
    menuItem( "Element", "Next Tab" ).notifyListeners( SWT.Selection, new Event() );
    assertEquals( 1, tabs.getSelectionIndex() );
    menuItem( "Element", "Previous Tab" ).notifyListeners( SWT.Selection, new Event() );
    assertEquals( 0, tabs.getSelectionIndex() );

    // The shell is activated and the tree given focus; focus arrives through the event loop, hence
    // the wait.
    host.getShell().forceActive();
    host.getConnectionTree().getTree().forceFocus();
    waitFor( () -> host.getConnectionTree().hasFocus() );
    Menu edit = menuItem( "Edit", "Copy Names" ).getParent();
    edit.notifyListeners( SWT.Show, new Event() );
    for( MenuItem item : edit.getItems() ) {
      // While the tree has focus, showing the Edit menu leaves only its first item enabled; the
      // message names any item that breaks this.
      assertEquals( item == edit.getItem( 0 ), item.getEnabled(), item.getText() );
    }
    // Hiding the menu enables its items again, checked here on the second one.
    edit.notifyListeners( SWT.Hide, new Event() );
    assertTrue( edit.getItem( 1 ).getEnabled() );
  }

  @Test
  @Order( 7 )
  void refreshReadsTheServerAgainAfterChangesInsideAndOutsideTheProgram() {
    // These changes are made by a separate client: a new collection "made", a new database "stock"
    // and a qty index.
    try( MongoClient client = new MongoClient( "127.0.0.1", server.getLocalAddress().getPort() ) ) {
      client.getDatabase( "shop" ).createCollection( "made" );
      client.getDatabase( "stock" ).createCollection( "items" );
      client.getDatabase( "shop" ).getCollection( "orders" ).createIndex( Indexes.ascending( "qty" ) );
    }
    menuItem( "File", "Refresh Connection Tree" ).notifyListeners( SWT.Selection, new Event() );
    Database shop = shop();
    // Refresh reloads in the background, so the test waits until the new collection shows up.
    waitFor( () -> shop.getCollection( "made" ) != null );
    assertTrue( host.getConnectionTree().getConnections().get( 0 ).getDatabases().stream().anyMatch( d -> d.toString().equals( "stock" ) ) );

    ConnectionTreeView tree = host.getConnectionTree();
    tree.getTreeView().setSelection( new StructuredSelection( shop ) );
    // The Add Collection handler is registered before addEntry, which opens that dialog for the
    // selected database.
    SwtDriver.onShell( display, "Add Collection", s -> {
      SwtDriver.find( s, Text.class, t -> true ).setText( "added" );
      SwtDriver.press( s, "OK" );
    } );
    tree.addEntry();
    tree.getTreeView().setSelection( new StructuredSelection( shop.getCollection( "made" ) ) );
    SwtDriver.onShell( display, "Drop Collection", s -> SwtDriver.press( s, "OK" ) );
    tree.removeEntry();
    Collection orders = shop.getCollection( "orders" );
    tree.getTreeView().expandToLevel( orders, 1 );
    // Three indexes are expected now: _id_, sku_1 and qty_1 from the change above.
    waitFor( () -> orders.isIndexesLoaded() && orders.getIndexes().size() == 3 );
    tree.getTreeView().setSelection( new StructuredSelection( orders.getIndexes().stream().filter( i -> ((IndexNode) i).getName().equals( "qty_1" ) ).toArray() ) );
    SwtDriver.onShell( display, "Drop Index", s -> SwtDriver.press( s, "OK" ) );
    tree.removeEntry();

    // The second refresh has to show the program's own changes: "added" present, "made" dropped,
    // and the indexes back to _id_ and sku_1.
    menuItem( "File", "Refresh Connection Tree" ).notifyListeners( SWT.Selection, new Event() );
    waitFor( shop::isCollectionsLoaded );
    assertNotNull( shop.getCollection( "added" ) );
    assertNull( shop.getCollection( "made" ) );
    Collection reloaded = shop.getCollection( "orders" );
    tree.getTreeView().expandToLevel( reloaded, 1 );
    waitFor( reloaded::isIndexesLoaded );
    assertEquals( List.of( "_id_", "sku_1" ), reloaded.getIndexes().stream().map( i -> ((IndexNode) i).getName() ).sorted().toList() );
    // the expanded folder asks for its names a second time; that answer comes in before the window closes
    long settled = System.currentTimeMillis() + 1000;
    waitFor( () -> System.currentTimeMillis() > settled );
  }

  @Test
  @Order( 8 )
  void collectionNamesThatArriveAfterTheirTreeClosedAreLeftAlone() {
    Database shop = shop();
    // Clearing the cache and resetting the folders makes the next getChildren fetch the collection
    // names again.
    shop.getConnection().clearCache();
    shop.resetFolders();
    Shell shell = new Shell( display );
    // A throwaway tree viewer on its own shell asks for the names and is disposed before the
    // answer can arrive.
    new ConnectionTreeContentProvider( new TreeViewer( shell ), display ).getChildren( shop.getCollectionFolder() );
    shell.dispose();
    // the names' answer is let in; refreshing the disposed tree would throw out of the event loop
    waitFor( () -> !shop.getConnection().getCollectionNames( "shop", false ).isEmpty() );
    // Keeps the loop running half a second after the names are in, so the late answer is handled
    // inside this test.
    long settled = System.currentTimeMillis() + 500;
    waitFor( () -> System.currentTimeMillis() > settled );
  }

  @Test
  @Order( 9 )
  void exitClosesTheMainWindow() {
    // Exit must dispose the shared window, which is why this test is ordered last.
    menuItem( "File", "Exit" ).notifyListeners( SWT.Selection, new Event() );
    assertTrue( host.getShell().isDisposed() );
  }

  // ---- helpers

  private Database shop() {
    // Takes the first connection and its "shop" database; get() throws when shop is not listed.
    return (Database) host.getConnectionTree().getConnections().get( 0 ).getDatabases().stream()
        .filter( d -> ((Database) d).getName().equals( "shop" ) ).findFirst().get();
  }

  /**
   * Ampersands are removed from both labels; the menu must match exactly but the item only by
   * prefix, and the first match is returned.
   */
  private MenuItem menuItem( String menu, String item ) {
    for( MenuItem m : host.getShell().getMenuBar().getItems() ) {
      if( m.getText().replace( "&", "" ).equals( menu ) ) {
        for( MenuItem i : m.getMenu().getItems() ) {
          if( i.getText().replace( "&", "" ).startsWith( item ) ) {
            return i;
          }
        }
      }
    }
    // Fails with the menu path that could not be found.
    throw new AssertionError( menu + " > " + item );
  }

  /** The text of the window with this title, once its command has answered; the window is closed. */
  private String windowText( String title ) {
    Shell[] shell = new Shell[1];
    waitFor( () -> {
      for( Shell s : display.getShells() ) {
        // A shell qualifies when its title matches, its first child is a Text and that text no
        // longer starts with "Running"; if several match, the last one found wins.
        if( s.getText().equals( title ) && s.getChildren()[ 0 ] instanceof Text
            && !((Text) s.getChildren()[ 0 ]).getText().startsWith( "Running" ) ) {
          shell[ 0 ] = s;
        }
      }
      return shell[ 0 ] != null;
    } );
    String text = ((Text) shell[ 0 ].getChildren()[ 0 ]).getText();
    // The output window is closed after reading, so a later call with the same title only finds a
    // new window.
    shell[ 0 ].close();
    return text;
  }

  private static void selectRow( Shell shell, String text ) {
    // Uses the first table in the shell. setSelection replaces the selection each time, so the
    // last row with the text stays selected, and no selection event is sent.
    Table table = SwtDriver.find( shell, Table.class, t -> true );
    for( TableItem item : table.getItems() ) {
      if( item.getText().equals( text ) ) {
        table.setSelection( item );
      }
    }
  }

  /**
   * Runs the event loop through SwtDriver until the condition holds.
   */
  private void waitFor( BooleanSupplier condition ) {
    SwtDriver.waitFor( display, condition );
  }

  /**
   * Walks the children depth first and joins the text of every Label, one per line, including
   * Labels nested in inner Composites.
   */
  private static String labels( Composite parent ) {
    StringBuilder text = new StringBuilder();
    for( Control c : parent.getChildren() ) {
      if( c instanceof Label ) {
        text.append( ((Label) c).getText() ).append( '\n' );
      }
      else if( c instanceof Composite ) {
        text.append( labels( (Composite) c ) );
      }
    }
    return text.toString();
  }

}
