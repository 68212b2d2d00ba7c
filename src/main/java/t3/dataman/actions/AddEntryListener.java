package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Adds an entry through the bound document view on each selection.
 */
class AddEntryListener extends SelectionAdapter {
  AddEntryListener( DocumentView documentView ) {
    this.view = documentView;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.addEntry();
  }

  final DocumentView view;

}
