package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Opens the options through the view's appWindow; the event is never read.
 */
class ShowOptionsListener extends SelectionAdapter {
  ShowOptionsListener( DocumentView documentView ) {
    this.view = documentView;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.appWindow.showOptions();
  }

  final DocumentView view;

}
