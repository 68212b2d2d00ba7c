/*
 * Builds the window's whole command surface in the constructor: a menu bar with six cascades, a
 * toolbar, the connection tree's context menu and, where the platform has one, hooks in its
 * application menu. Each item gets a listener of this package that receives this object and
 * reaches the window through appWindow, panel or container, and shell. The Edit, Document,
 * Element, Server and tree menus also get a menu listener holding the items it adjusts when the
 * menu is shown. The static helpers at the end let those listeners change many items at once. The
 * connection tree must exist before construction, since its context menu is built here.
 */
package t3.dataman.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.docsview.DocsView;
import t3.utils.gui.ContextMenuItem;

/**
 * Builds the main window's menu bar, toolbar and the tree's context menu, and wires each item to
 * the listener of this package that does its job.
 */
class DataManView {

  /**
   * The window that listeners call into for editors, the connection tree and the compare action.
   */
  final ActionHost appWindow;
  /**
   * The editors' pane; activeDocs reads its selected tab, and Apply Edit is given it directly.
   */
  final EditorPane panel;
  /** The editors' pane again, as the listeners that need a widget know it. */
  final EditorPane container;
  /**
   * Owner of the menu bar and toolbar, and the shell that isActive compares against.
   */
  final Shell shell;
  /**
   * The three view buttons are adjacent radio items, which SWT treats as one group, so selecting
   * one clears the other two.
   */
  ToolItem treeButton;
  ToolItem tableButton;
  ToolItem jsonButton;
  ContextMenuItem serverChartsItem;
  ContextMenuItem serverStatusItem;
  ContextMenuItem serverBuildInfoItem;
  boolean hasServerSubmenus = false;

  /**
   * The build order gives the menu bar its left-to-right order, File through Help; the toolbar
   * moves itself to the top, so its place in the sequence does not matter.
   */
  DataManView( ActionHost appWindow, Shell shell, EditorPane panel ) {
    this.appWindow = appWindow;
    this.shell = shell;
    this.panel = panel;
    // Same object as panel, under the name the Copy Document action passes to getDocumentEditor.
    this.container = panel;
    Menu bar = new Menu( shell, SWT.BAR );
    shell.setMenuBar( bar );
    createFileMenu( bar );
    createEditMenu( bar );
    createDocumentMenu( bar );
    createElementMenu( bar );
    createServerMenu( bar );
    createHelpMenu( bar );
    createToolBar();
    // getConnectionTree must already return the tree, because its context menu is created and
    // attached here.
    createTreeMenu( appWindow.getConnectionTree() );
    hookSystemMenu();
  }

  /** This window is the one the user works in. */
  boolean isActive() {
    // False both when another shell, such as a dialog, is active and when no shell of the display
    // is active, since getActiveShell then returns null.
    return shell.getDisplay().getActiveShell() == shell;
  }

  /** The documents view of the selected tab, or null. */
  DocsView activeDocs() {
    // Null when no tab is selected, when the tab's control is gone, or when that control is not a
    // DocsView, following EditorPane.currentEditor.
    return panel.currentEditor( DocsView.class );
  }

  /**
   * MOD1 is Ctrl, or Command on macOS, so Connect is Ctrl+Shift+N and Refresh Documents is Ctrl+R;
   * an accelerator of 0 means none.
   */
  private void createFileMenu( Menu bar ) {
    Menu menu = cascade( bar, "&File" );
    item( menu, "&Connect...", SWT.MOD1 | SWT.SHIFT | 'N', new ConnectListener( this ) );
    new MenuItem( menu, SWT.SEPARATOR );
    item( menu, "&Refresh", SWT.F5, new RefreshListener( this ) );
    item( menu, "Refresh &Connection Tree", 0, new RefreshViewListener( this ) );
    item( menu, "Refresh &Documents", SWT.MOD1 | 'R', new RefreshDocumentsListener( this ) );
    new MenuItem( menu, SWT.SEPARATOR );
    // Preferences is a JFace Action, so run adapts it into a selection listener.
    item( menu, "&Preferences...", 0, run( new ShowPreferencesAction( this ) ) );
    new MenuItem( menu, SWT.SEPARATOR );
    item( menu, "E&xit", 0, new CloseShellListener( this ) );
  }

  /**
   * The items kept in locals are handed to EditMenuShownListener, which sets their states whenever
   * the menu opens.
   */
  private void createEditMenu( Menu bar ) {
    Menu menu = cascade( bar, "&Edit" );
    MenuItem copyNamesItem = item( menu, "Copy &Names", 0, new CopyViewListener( this ) );
    MenuItem copyItem = item( menu, "&Copy", 0, new CopyActionListener( this ) );
    MenuItem copyValueItem = item( menu, "Copy &Value", 0, new CopyValueListener( this ) );
    MenuItem copyFieldItem = item( menu, "Copy &Field", 0, new CopyFieldListener( this ) );
    // Acts only when the current document editor is a CollectionEditor; for any other editor, or
    // none, selecting the item does nothing.
    MenuItem copyDocumentItem = item( menu, "Copy &Document", 0, SelectionListener.widgetSelectedAdapter( e -> {
      if( appWindow.getDocumentEditor( container ) instanceof CollectionEditor ) {
        ((CollectionEditor) appWindow.getDocumentEditor( container )).copyAll();
      }
    } ) );
    MenuItem pasteItem = item( menu, "&Paste", 0, new PasteEditorListener( this ) );
    item( menu, "De&lete", 0, new DeleteListener( this ) );
    new MenuItem( menu, SWT.SEPARATOR );
    item( menu, "&Start Editing", 0, new EnableEditingListener( this ) );
    // This listener is the only one in this menu built from the pane rather than from this view.
    item( menu, "&Apply Edit", 0, new CommitEditListener( panel ) );
    item( menu, "Cancel &Editing", 0, new ClearEditingListener( this ) );
    menu.addMenuListener( new EditMenuShownListener( this, menu, copyNamesItem, copyItem, copyValueItem, copyFieldItem,
        copyDocumentItem, pasteItem ) );
  }

  /**
   * Only the items kept in locals reach DocumentMenuListener; Insert Document, Delete Item, Clear
   * Filter, Show View and Close Item are left as they are when the menu opens.
   */
  private void createDocumentMenu( Menu bar ) {
    Menu menu = cascade( bar, "&Document" );
    MenuItem editItem = item( menu, "&Edit Value / Type...", 0, new EditValueListener( this ) );
    MenuItem addItem = item( menu, "&Add Field/Value...", 0, new AddItemListener( this ) );
    MenuItem removeItem = item( menu, "Re&move Field", 0, new RemoveFieldListener( this ) );
    MenuItem deleteItem = item( menu, "De&lete Document", 0, new DeleteDocumentListener( this ) );
    item( menu, "&Insert Document...", 0, new InsertItemListener( this ) );
    item( menu, "Delete &Item", 0, new DeleteItemListener( this ) );
    new MenuItem( menu, SWT.SEPARATOR );
    MenuItem filterItem = item( menu, "&Filter...", 0, new FilterListener( this ) );
    MenuItem findItem = item( menu, "F&ind...", 0, new FindListener( this ) );
    MenuItem sortItem = item( menu, "&Sort...", 0, new SortListener( this ) );
    item( menu, "&Clear Filter", 0, new ClearFilterListener( this ) );
    new MenuItem( menu, SWT.SEPARATOR );
    item( menu, "Show &View", 0, new ShowViewListener( this ) );
    item( menu, "Cl&ose Item", 0, new CloseEditorItemListener( this ) );
    menu.addMenuListener( new DocumentMenuListener( this, menu, deleteItem, removeItem, filterItem, findItem, addItem,
        sortItem, editItem ) );
  }

  /**
   * Close is a ContextMenuItem made directly, not through item, and so gets no accelerator; the
   * other items use the helper.
   */
  private void createElementMenu( Menu bar ) {
    Menu menu = cascade( bar, "E&lement" );
    ContextMenuItem closeItem = new ContextMenuItem( menu, SWT.PUSH );
    closeItem.setText( "&Close" );
    closeItem.addSelectionListener( new CloseItemListener( this ) );
    new MenuItem( menu, SWT.SEPARATOR );
    MenuItem renameItem = item( menu, "&Rename Element", 0, new RenameElementListener( this ) );
    MenuItem editItem = item( menu, "&Edit Element", 0, new EditElementListener( this ) );
    MenuItem editValueItem = item( menu, "Edit &Value", 0, new EditElementValueListener( this ) );
    MenuItem saveItem = item( menu, "&Save Element", 0, new SaveElementListener( this ) );
    MenuItem removeItem = item( menu, "Re&move Element", 0, new RemoveElementListener( this ) );
    MenuItem openItem = item( menu, "&Open Element", 0, new OpenElementListener( this ) );
    new MenuItem( menu, SWT.SEPARATOR );
    // Ctrl+PageDown and Ctrl+PageUp, or Command on macOS, move between tabs.
    item( menu, "&Next Tab", SWT.MOD1 | SWT.PAGE_DOWN, new TraverseNextListener( this ) );
    item( menu, "&Previous Tab", SWT.MOD1 | SWT.PAGE_UP, new TraversePreviousListener( this ) );
    item( menu, "Previous &Field", 0, new TraverseFieldListener( this ) );
    menu.addMenuListener( new ElementMenuListener( this, closeItem, renameItem, editItem, editValueItem, saveItem, removeItem, openItem, menu ) );
  }

  /**
   * The shown-listener is built before the charts and status items, because their listeners take
   * it; it is registered on the menu only once every item exists.
   */
  private void createServerMenu( Menu bar ) {
    Menu menu = cascade( bar, "&Server" );
    ContextMenuItem copyNamesItem = new ContextMenuItem( menu, SWT.PUSH );
    copyNamesItem.setText( "&Copy Names" );
    copyNamesItem.addSelectionListener( new CopyViewListener( this ) );
    new MenuItem( menu, SWT.SEPARATOR );
    ServerMenuShownListener listener = new ServerMenuShownListener( this, copyNamesItem, menu );
    serverChartsItem = new ContextMenuItem( menu, SWT.PUSH );
    serverChartsItem.setText( "Server Status &Charts" );
    serverChartsItem.addSelectionListener( new ShowChartsListener( listener ) );
    serverStatusItem = new ContextMenuItem( menu, SWT.PUSH );
    serverStatusItem.setText( "Server Stat&us" );
    serverStatusItem.addSelectionListener( new ShowStatusListener( listener ) );
    serverBuildInfoItem = new ContextMenuItem( menu, SWT.PUSH );
    serverBuildInfoItem.setText( "Server &Build Info" );
    // Build Info takes this view, unlike Charts and Status, which go through the shown-listener.
    serverBuildInfoItem.addSelectionListener( new ShowBuildInfoListener( this ) );
    menu.addMenuListener( listener );
  }

  private void createHelpMenu( Menu bar ) {
    Menu menu = cascade( bar, "&Help" );
    // Help is bound to F1; both help listeners take the window rather than this view.
    item( menu, "&Help", SWT.F1, new OpenHelpListener( appWindow ) );
    item( menu, "Send &Feedback...", 0, new FeedbackLinkListener( appWindow ) );
    new MenuItem( menu, SWT.SEPARATOR );
    item( menu, "&About", 0, run( new ShowAboutAction( this ) ) );
  }

  /**
   * Radio buttons Tree, Table and JSON switch the document view; Connect, Refresh, Import, Export
   * and About mirror menu commands.
   */
  private void createToolBar() {
    ToolBar toolBar = new ToolBar( shell, SWT.FLAT );
    // Moving above null puts the toolbar first among the shell's children, so a layout places it
    // at the top even though the menu bar is built first.
    toolBar.moveAbove( null );
    // Fills the width without growing in height; GridData takes effect only when the shell's
    // layout is a GridLayout.
    toolBar.setLayoutData( new GridData( SWT.FILL, SWT.CENTER, true, false ) );
    tool( toolBar, "Connect", SWT.PUSH, new ConnectListener( this ) );
    tool( toolBar, "Refresh", SWT.PUSH, new RefreshViewListener( this ) );
    tool( toolBar, "Import", SWT.PUSH, new ImportViewListener( this ) );
    tool( toolBar, "Export", SWT.PUSH, new ExportViewListener( this ) );
    new ToolItem( toolBar, SWT.SEPARATOR );
    treeButton = tool( toolBar, "Tree", SWT.RADIO, new TreeViewListener( this ) );
    tableButton = tool( toolBar, "Table", SWT.RADIO, new TableViewListener( this ) );
    jsonButton = tool( toolBar, "JSON", SWT.RADIO, new JsonViewListener( this ) );
    // Marks Tree as the starting view; a programmatic setSelection sends no selection event, so
    // TreeViewListener does not run here.
    treeButton.setSelection( true );
    new ToolItem( toolBar, SWT.SEPARATOR );
    tool( toolBar, "About", SWT.PUSH, new ShowAboutListener( this ) );
  }

  /**
   * The three ContextMenuItems are kept so DropIndexMenuListener can adjust them when the menu
   * opens; the items made through item are not passed to it.
   */
  private void createTreeMenu( ConnectionTreeView view ) {
    Menu menu = new Menu( view.getTree() );
    ContextMenuItem openCollItem = new ContextMenuItem( menu, SWT.PUSH, true );
    openCollItem.setText( "&Open" );
    openCollItem.addSelectionListener( new OpenSelectionListener( this ) );
    ContextMenuItem openFileItem = new ContextMenuItem( menu, SWT.PUSH, true );
    openFileItem.setText( "Open &File" );
    openFileItem.addSelectionListener( new RunSelectedMenuListener( view ) );
    ContextMenuItem dropIndexItem = new ContextMenuItem( menu, SWT.PUSH, true );
    dropIndexItem.setText( "Drop Index" );
    dropIndexItem.addSelectionListener( new RemoveEntryListener( view ) );
    new MenuItem( menu, SWT.SEPARATOR );
    item( menu, "&Copy Names", 0, new CopyViewListener( this ) );
    item( menu, "&Paste Connection String", 0, new PasteViewListener( this ) );
    item( menu, "&Import...", 0, new ImportViewListener( this ) );
    item( menu, "&Export...", 0, new ExportViewListener( this ) );
    item( menu, "Co&mpare Two Collections", 0, SelectionListener.widgetSelectedAdapter( e -> appWindow.compareSelection() ) );
    menu.addMenuListener( new DropIndexMenuListener( this, openCollItem, openFileItem, dropIndexItem ) );
    // Attaching the menu to the tree makes it appear on right-click there.
    view.getTree().setMenu( menu );
  }

  /** The application menu of macOS, where About and Preferences live there. */
  private void hookSystemMenu() {
    Menu system = shell.getDisplay().getSystemMenu();
    if( system == null ) {
      return;
    }
    // Items are matched by SWT's standard IDs, not by text, so localized labels still match; a
    // fresh action is made for each.
    for( MenuItem item : system.getItems() ) {
      if( item.getID() == SWT.ID_ABOUT ) {
        item.addSelectionListener( run( new ShowAboutAction( this ) ) );
      }
      else if( item.getID() == SWT.ID_PREFERENCES ) {
        item.addSelectionListener( run( new ShowPreferencesAction( this ) ) );
      }
    }
  }

  /**
   * Makes a CASCADE item on the bar with its own drop-down; the & in the text marks the mnemonic
   * letter.
   */
  private static Menu cascade( Menu bar, String text ) {
    MenuItem item = new MenuItem( bar, SWT.CASCADE );
    item.setText( text );
    Menu menu = new Menu( item );
    item.setMenu( menu );
    return menu;
  }

  /**
   * A null listener leaves a plain item with no action; accelerator 0 sets no shortcut.
   */
  private static MenuItem item( Menu menu, String text, int accelerator, SelectionListener listener ) {
    MenuItem item = new MenuItem( menu, SWT.PUSH );
    item.setText( text );
    item.setAccelerator( accelerator );
    if( listener != null ) {
      item.addSelectionListener( listener );
    }
    return item;
  }

  /**
   * The listener is added unchecked, so every caller passes one.
   */
  private static ToolItem tool( ToolBar toolBar, String text, int style, SelectionListener listener ) {
    ToolItem item = new ToolItem( toolBar, style );
    item.setText( text );
    item.addSelectionListener( listener );
    return item;
  }

  /**
   * Each call wraps the action in a new adapter that ignores the event and runs the action on the
   * UI thread.
   */
  private static SelectionListener run( Action action ) {
    return new SelectionAdapter() {
      @Override
      public void widgetSelected( SelectionEvent e ) {
        action.run();
      }
    };
  }

  /** Enables (or disables) every item before a menu sets its own states. */
  static void prepareMenu( Menu menu, boolean enabled ) {
    // Separators are menu items too, so they are switched along with the rest.
    for( MenuItem item : menu.getItems() ) {
      item.setEnabled( enabled );
    }
  }

  /** Drops the accelerators a menu set while shown, so the keys reach the focused control. */
  static void clearMenu( Menu menu ) {
    for( MenuItem item : menu.getItems() ) {
      item.setAccelerator( 0 );
    }
  }

  /** Sets every item but the excepted ones, which keep their state. */
  static void setItemsEnabled( Menu menu, boolean enabled, MenuItem[] except ) {
    // The labeled continue skips to the next menu item as soon as an identity match is found in
    // except.
    items:
    for( MenuItem item : menu.getItems() ) {
      for( MenuItem e : except ) {
        if( e == item ) {
          continue items;
        }
      }
      item.setEnabled( enabled );
    }
  }

  /** Enables every item again after the menu closed, so its accelerators work. */
  static void restoreItems( Menu menu ) {
    // An empty except array makes every item enabled.
    setItemsEnabled( menu, true, new MenuItem[0] );
  }
}
