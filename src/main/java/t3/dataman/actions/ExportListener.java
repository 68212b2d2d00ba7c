package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts an export on the bound connection tree on each selection.
 */
class ExportListener extends SelectionAdapter {
  ExportListener( ConnectionTreeView connectionTree ) {
    this.view = connectionTree;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.export();
  }

  final ConnectionTreeView view;

}
