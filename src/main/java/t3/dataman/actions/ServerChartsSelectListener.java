/*
 * Shows status charts for one server connection fixed at construction. ServerMenuShownListener
 * creates one of these per server in its charts submenu, reaching the app window through that
 * listener's owner.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.connman.servers.ServerConnection;

class ServerChartsSelectListener extends SelectionAdapter {
  ServerChartsSelectListener( ServerMenuShownListener menuListener, ServerConnection serverConnection ) {
    this.parent = menuListener;
    this.connection = serverConnection;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    parent.owner.appWindow.showServerChartsFor( connection );
  }

  final ServerConnection connection;
  final ServerMenuShownListener parent;

}
