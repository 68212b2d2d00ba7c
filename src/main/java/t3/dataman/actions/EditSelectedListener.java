/*
 * Forwards each selection event to editSelected on the connection tree given at construction; the
 * event's details are ignored.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EditSelectedListener extends SelectionAdapter {
  EditSelectedListener( ConnectionTreeView connectionTree ) {
    this.view = connectionTree;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.editSelected();
  }

  final ConnectionTreeView view;

}
