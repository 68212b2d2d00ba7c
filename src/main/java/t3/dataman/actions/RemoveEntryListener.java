package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes an entry through the bound connection tree on each selection.
 */
class RemoveEntryListener extends SelectionAdapter {
  RemoveEntryListener( ConnectionTreeView connectionTree ) {
    this.view = connectionTree;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.removeEntry();
  }

  final ConnectionTreeView view;

}
