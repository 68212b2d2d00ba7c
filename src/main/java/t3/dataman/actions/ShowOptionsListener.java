/*
 * Opens the options through the app window reached from the bound connection tree, rather than
 * from a DataManView, on each selection.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowOptionsListener extends SelectionAdapter {
  ShowOptionsListener( ConnectionTreeView connectionTree ) {
    this.view = connectionTree;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.appWindow.showOptions();
  }

  final ConnectionTreeView view;

}
