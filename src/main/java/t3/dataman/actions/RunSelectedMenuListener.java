package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Menu counterpart of RunSelectedListener; both call the same runSelected on the view.
 */
class RunSelectedMenuListener extends SelectionAdapter {
  RunSelectedMenuListener( DocumentView documentView ) {
    this.view = documentView;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.runSelected();
  }

  final DocumentView view;

}
