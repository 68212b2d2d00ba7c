package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes an entry through the bound document view on each selection.
 */
class RemoveEntryListener extends SelectionAdapter {
  RemoveEntryListener( DocumentView documentView ) {
    this.view = documentView;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.removeEntry();
  }

  final DocumentView view;

}
