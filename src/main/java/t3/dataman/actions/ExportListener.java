package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Starts an export on the bound document view on each selection.
 */
class ExportListener extends SelectionAdapter {
  ExportListener( DocumentView documentView ) {
    this.view = documentView;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.export();
  }

  final DocumentView view;

}
