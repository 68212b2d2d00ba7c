/*
 * Action for the plain Server Status Charts item that ServerMenuShownListener creates when no
 * submenus are built. It calls showServerCharts through that listener's owner, with no connection.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowChartsListener extends SelectionAdapter {
  ShowChartsListener( ServerMenuShownListener menuListener ) {
    this.parent = menuListener;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    parent.owner.appWindow.showServerCharts();
  }

  final ServerMenuShownListener parent;

}
