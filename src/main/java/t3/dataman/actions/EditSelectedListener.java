package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Forwards to the view's editSelected; the selection event's details are never read.
 */
class EditSelectedListener extends SelectionAdapter {
  EditSelectedListener( DocumentView documentView ) {
    this.view = documentView;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.editSelected();
  }

  final DocumentView view;

}
