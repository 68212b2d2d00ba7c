package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts an import on the bound connection tree on each selection.
 */
class ImportListener extends SelectionAdapter {
  ImportListener( ConnectionTreeView connectionTree ) {
    this.view = connectionTree;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.importData();
  }

  final ConnectionTreeView view;

}
