/*
 * Closes the owner's app window shell whenever the bound widget is selected; the selection event
 * itself is not read.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CloseShellListener extends SelectionAdapter {
  CloseShellListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.getShell().close();
  }

  final DataManView owner;

}
