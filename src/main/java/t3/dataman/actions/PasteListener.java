package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Pastes into the connection tree bound at construction; the event is ignored.
 */
class PasteListener extends SelectionAdapter {
  PasteListener( ConnectionTreeView connectionTree ) {
    this.view = connectionTree;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.paste();
  }

  final ConnectionTreeView view;

}
