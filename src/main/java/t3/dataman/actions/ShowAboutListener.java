package t3.dataman.actions;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowAboutListener extends SelectionAdapter {
  ShowAboutListener( DataManView dataMan ) {
    this.owner = dataMan;
  }

  @Override
  public void widgetSelected( SelectionEvent e ) {
    // Uses the container's shell as the parent, while ShowAboutAction uses the app window's
    // shell.
    owner.appWindow.showAbout( owner.container.getShell(), null );
  }

  final DataManView owner;

}
