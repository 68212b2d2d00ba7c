/*
 * JFace action that activates the app window's shell first, then opens preferences with that same
 * shell as the parent.
 */
package t3.dataman.actions;

import org.eclipse.jface.action.Action;

class ShowPreferencesAction extends Action {
  ShowPreferencesAction( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void run() {
    owner.appWindow.getShell().setActive();
    owner.appWindow.showPreferences( owner.appWindow.getShell() );
  }

  final DataManView owner;

}
