/*
 * Shows server status for one server connection fixed at construction. ServerMenuShownListener
 * creates one of these per server in its status submenu, calling through that listener's owner
 * window.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.servers.ServerConnection;

class ServerStatusSelectListener extends SelectionAdapter {
  ServerStatusSelectListener( ServerMenuShownListener menuListener, ServerConnection serverConnection ) {
    this.parent = menuListener;
    this.connection = serverConnection;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    parent.owner.appWindow.showServerStatusFor( connection );
  }

  final ServerConnection connection;
  final ServerMenuShownListener parent;

}
