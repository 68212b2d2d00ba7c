package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts an import on the bound document view on each selection.
 */
class ImportListener extends SelectionAdapter {
  ImportListener( DocumentView documentView ) {
    this.view = documentView;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.importData();
  }

  final DocumentView view;

}
