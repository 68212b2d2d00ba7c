package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Exports from the app window's current connection tree on each selection.
 */
class ExportViewListener extends SelectionAdapter {
  ExportViewListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.getConnectionTree().export();
  }

  final DataManView owner;

}
