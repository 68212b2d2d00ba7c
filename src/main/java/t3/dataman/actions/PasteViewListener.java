package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes into the app window's current connection tree, not into an editor.
 */
class PasteViewListener extends SelectionAdapter {
  PasteViewListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.getConnectionTree().paste();
  }

  final DataManView owner;

}
