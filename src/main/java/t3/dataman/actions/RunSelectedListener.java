/*
 * Calls runSelected on the connection tree bound at construction for each selection event,
 * ignoring the event's contents.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectedListener extends SelectionAdapter {
  RunSelectedListener( ConnectionTreeView connectionTree ) {
    this.view = connectionTree;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.runSelected();
  }

  final ConnectionTreeView view;

}
