/*
 * Does the same as RunSelectedListener: each selection calls runSelected on the connection tree
 * bound at construction, ignoring the event.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RunSelectedMenuListener extends SelectionAdapter {
  RunSelectedMenuListener( ConnectionTreeView connectionTree ) {
    this.view = connectionTree;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    view.runSelected();
  }

  final ConnectionTreeView view;

}
