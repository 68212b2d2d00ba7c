package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Imports into the selection of the app window's current connection tree on each selection.
 */
class ImportViewListener extends SelectionAdapter {
  ImportViewListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.getConnectionTree().importData();
  }

  final DataManView owner;

}
