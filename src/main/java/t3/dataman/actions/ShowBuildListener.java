/*
 * Action for the plain Server Build Info item that ServerMenuShownListener creates when no
 * submenus are built. It calls showServerBuildInfo through that listener's owner, with no
 * connection.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowBuildListener extends SelectionAdapter {
  ShowBuildListener( ServerMenuShownListener menuListener ) {
    this.parent = menuListener;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    parent.owner.appWindow.showServerBuildInfo();
  }

  final ServerMenuShownListener parent;

}
