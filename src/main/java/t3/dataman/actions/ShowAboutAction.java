/*
 * JFace action that activates the app window's shell, then shows the About dialog parented on it,
 * passing null as the second argument.
 */
package t3.dataman.actions;

import org.eclipse.jface.action.Action;

class ShowAboutAction extends Action {
  ShowAboutAction( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void run() {
    owner.appWindow.getShell().setActive();
    owner.appWindow.showAbout( owner.appWindow.getShell(), null );
  }

  final DataManView owner;

}
