/*
 * Shows build info for one server connection fixed at construction. ServerMenuShownListener
 * creates one of these per server in its build-info submenu, and the call goes through that
 * listener's owner window.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.servers.ServerConnection;

class ServerBuildSelectListener extends SelectionAdapter {
  ServerBuildSelectListener( ServerMenuShownListener menuListener, ServerConnection serverConnection ) {
    this.parent = menuListener;
    this.connection = serverConnection;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    parent.owner.appWindow.showServerBuildInfoFor( connection );
  }

  final ServerConnection connection;
  final ServerMenuShownListener parent;

}
