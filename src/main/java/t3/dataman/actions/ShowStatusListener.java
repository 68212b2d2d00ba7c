/*
 * Action for the plain Server Status item that ServerMenuShownListener creates when no submenus
 * are built. It calls showServerStatus through that listener's owner, with no connection.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowStatusListener extends SelectionAdapter {
  ShowStatusListener( ServerMenuShownListener menuListener ) {
    this.parent = menuListener;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    parent.owner.appWindow.showServerStatus();
  }

  final ServerMenuShownListener parent;

}
