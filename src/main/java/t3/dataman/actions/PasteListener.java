package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes into the document view bound at construction; the event is ignored.
 */
class PasteListener extends SelectionAdapter {
  PasteListener( DocumentView documentView ) {
    this.view = documentView;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.paste();
  }

  final DocumentView view;

}
