/*
 * Asks the action host given at construction to open help whenever the bound widget is selected;
 * the event is ignored.
 */
package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenHelpListener extends SelectionAdapter {
  OpenHelpListener( ActionHost actionHost ) {
    this.host = actionHost;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    host.openHelp();
  }

  final ActionHost host;

}
