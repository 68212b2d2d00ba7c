package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the app window's current view, the same call RefreshViewListener makes.
 */
class RefreshListener extends SelectionAdapter {
  RefreshListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    owner.appWindow.refreshView();
  }

  final DataManView owner;

}
