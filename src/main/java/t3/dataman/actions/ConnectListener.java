package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts a connection through the app window's connection manager when selected and shows it in
 * the tree.
 */
class ConnectListener extends SelectionAdapter {
  ConnectListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.getConnectionTree().addConnection( owner.appWindow.connectionManager.connect() );
  }

  final DataManView owner;

}
