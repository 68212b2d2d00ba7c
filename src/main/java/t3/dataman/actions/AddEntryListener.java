package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds an entry through the bound connection tree on each selection.
 */
class AddEntryListener extends SelectionAdapter {
  AddEntryListener( ConnectionTreeView connectionTree ) {
    this.view = connectionTree;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.addEntry();
  }

  final ConnectionTreeView view;

}
