package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Copies from the app window's current connection tree, not from an editor.
 */
class CopyViewListener extends SelectionAdapter {
  CopyViewListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.getConnectionTree().copy();
  }

  final DataManView owner;

}
