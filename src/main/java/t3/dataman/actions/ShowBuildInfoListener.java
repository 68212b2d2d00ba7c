/*
 * Calls showServerBuildInfo on the owner's app window on each selection. Unlike
 * ServerBuildSelectListener, it passes no server connection.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowBuildInfoListener extends SelectionAdapter {
  ShowBuildInfoListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.showServerBuildInfo();
  }

  final DataManView owner;

}
