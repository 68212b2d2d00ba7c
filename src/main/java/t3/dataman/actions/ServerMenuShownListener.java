/*
 * Refreshes the server entries of the connection tree's context menu each time the menu opens.
 * When the tree has a selection, the first selected node's connection decides the form. A MULTI
 * topology with more than one ReplicaSetMember gets Charts, Status and Build Info submenus with
 * one entry per server; a non-MULTI connection gets plain items wired to the Show*Listener
 * classes. The items and the hasServerSubmenus flag live on the owner view, and enabling runs last
 * against whichever items then exist.
 */
package t3.dataman.actions;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;

import t3.utils.connectiontree.TreeNode;
import t3.utils.connman.ConnectionTopology;
import t3.utils.connman.servers.ReplicaSetMember;
import t3.utils.connman.servers.ServerConnection;
import t3.utils.gui.ContextMenuItem;
import t3.utils.settings.AppSettings;

class ServerMenuShownListener extends MenuAdapter {
  ServerMenuShownListener( DataManView dataMan, ContextMenuItem copyNamesItem, Menu menu ) {
    this.owner = dataMan;
    this.copyNamesItem = copyNamesItem;
    this.parentMenu = menu;
  }

  @Override
  public void menuShown( MenuEvent e ) {
    SettingsFlags activeDocFlags = owner.appWindow.getConnectionTree().getDocumentFlags();
    SettingsFlags activeViewFlags = owner.appWindow.getConnectionTree().getViewFlags();
    // Items are enabled only while this view is active and the connection tree has focus.
    boolean active = owner.isActive() && owner.appWindow.getConnectionTree().hasFocus();
    // Copy Names depends only on focus and the document flags, not on the selection, so it is set
    // before any rebuilding.
    copyNamesItem.setEnabled( active && activeDocFlags.canCopyNames );

    final ConnectionTreeView activeView = owner.appWindow.getConnectionTree();

    // depending on the number of server connections, the server items are either submenus with one entry per
    // server or plain items
    if( activeView.getTree().getItems().length > 0 && activeView.getSelection().length > 0 ) {

      // get the selections
      final Object[] selections = Arrays.stream( activeView.getSelection() )
          .map( Widget::getData )
          .toArray();

      // The guard above ensures a non-empty selection, so this is never null here. Each item's
      // data must be a TreeNode, or the cast throws ClassCastException.
      final TreeNode firstSelectedNode = selections.length > 0 ? (TreeNode) selections[ 0 ] : null;
      // Only the first selected node's connection decides the menu form; the other selected nodes
      // are ignored.
      final List<ServerConnection> connections = firstSelectedNode.getConnection().getServerConnections();

      // Counts only ReplicaSetMember entries; the loop below still adds an entry for every
      // connection in the list.
      List multipleServerConnections = connections.stream()
          .filter( c -> c instanceof ReplicaSetMember )
          .collect( Collectors.toList() );

      // Submenus are built only when none exist yet, so reopening the menu on a multi-member
      // selection keeps the existing submenus rather than rebuilding them.
      if( firstSelectedNode.getConnection().getConnectionInfo().getTopology()
          .equals( ConnectionTopology.MULTI ) && multipleServerConnections.size() > 1 && !owner.hasServerSubmenus ) {
        // MULTI connections
        final Menu serverStatusCharts;
        final Menu serverStatus;
        final Menu serverBuild;

        // Disposing the old item first leaves a single Charts entry in the parent menu. The owner
        // field then points at the new cascade item.
        owner.serverChartsItem.dispose();
        owner.serverChartsItem = new ContextMenuItem( parentMenu, SWT.CASCADE );
        serverStatusCharts = new Menu( owner.serverChartsItem );
        owner.serverChartsItem.setText( "Server Status &Charts" );
        owner.serverChartsItem.setMenu( serverStatusCharts );

        owner.serverStatusItem.dispose();
        owner.serverStatusItem = new ContextMenuItem( parentMenu, SWT.CASCADE );
        serverStatus = new Menu( owner.serverStatusItem );
        owner.serverStatusItem.setText( "Server Stat&us" );
        owner.serverStatusItem.setMenu( serverStatus );

        owner.serverBuildInfoItem.dispose();
        owner.serverBuildInfoItem = new ContextMenuItem( parentMenu, SWT.CASCADE );
        serverBuild = new Menu( owner.serverChartsItem );
        owner.serverBuildInfoItem.setText( "Server &Build Info" );
        owner.serverBuildInfoItem.setMenu( serverBuild );

        // loop through the server connections, adding menu items and a selection listener for each
        for( ServerConnection connection : connections ) {
          // Each connection gets three push items labelled with its display name, each with a
          // listener bound to that connection. For example, three servers yield nine items.
          MenuItem menuItem = new MenuItem( serverStatusCharts, SWT.PUSH );
          menuItem.setText( connection.getDisplayName() );
          menuItem.addSelectionListener( new ServerChartsSelectListener( this, connection ) );
          menuItem = new MenuItem( serverStatus, SWT.PUSH );
          menuItem.setText( connection.getDisplayName() );
          menuItem.addSelectionListener( new ServerStatusSelectListener( this, connection ) );
          menuItem = new MenuItem( serverBuild, SWT.PUSH );
          menuItem.setText( connection.getDisplayName() );
          menuItem.addSelectionListener( new ServerBuildSelectListener( this, connection ) );
        }
        // Recorded on the owner so that later shows can tell which form is currently built.
        owner.hasServerSubmenus = true;
      }
      // either not a MULTI connection, or submenus are shown for fewer than two servers
      else if( !(firstSelectedNode.getConnection().getConnectionInfo()
          .getTopology()
          .equals( ConnectionTopology.MULTI ) && (multipleServerConnections.size() >= 2 || !owner.hasServerSubmenus)) ) {

        // Trace of the condition above: a non-MULTI connection always rebuilds the plain items.
        // MULTI with fewer than two members and submenus shown also rebuilds them. MULTI with two
        // or more members and submenus shown, or with fewer than two members and no submenus,
        // changes nothing.
        owner.serverChartsItem.dispose();
        owner.serverChartsItem = new ContextMenuItem( parentMenu, SWT.PUSH );
        owner.serverChartsItem.setText( "Server Status &Charts" );
        owner.serverChartsItem.addSelectionListener( new ShowChartsListener( this ) );

        owner.serverStatusItem.dispose();
        owner.serverStatusItem = new ContextMenuItem( parentMenu, SWT.PUSH );
        owner.serverStatusItem.setText( "Server Stat&us" );
        owner.serverStatusItem.addSelectionListener( new ShowStatusListener( this ) );

        owner.serverBuildInfoItem.dispose();
        owner.serverBuildInfoItem = new ContextMenuItem( parentMenu, SWT.PUSH );
        owner.serverBuildInfoItem.setText( "Server &Build Info" );
        owner.serverBuildInfoItem.addSelectionListener( new ShowBuildListener( this ) );

        // Clearing the flag lets a later multi-member selection build submenus again.
        owner.hasServerSubmenus = false;
      }
    }
    // These run even when nothing was rebuilt. The charts item also needs the charts setting, and
    // all three items follow canServerStatus from the view flags.
    owner.serverChartsItem.setEnabled( active && activeViewFlags.canServerStatus && AppSettings.getInstance().isChartsEnabled() );
    owner.serverStatusItem.setEnabled( active && activeViewFlags.canServerStatus );
    owner.serverBuildInfoItem.setEnabled( active && activeViewFlags.canServerStatus );
  }

  final ContextMenuItem copyNamesItem;
  final Menu parentMenu;
  final DataManView owner;

}
