package t3.dataman.actions;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.preferences.PreferencesPage;

/**
 * The main window as the actions see it. The window that starts the program registers itself with
 * setCurrent.
 */
public abstract class ActionHost {

  private static volatile ActionHost current;

  public static ActionHost getCurrent() {
    return current;
  }

  public static void setCurrent(ActionHost host) {
    current = host;
  }

  public abstract Shell getShell();

  /**
   * Opens the preferences dialog at the given page.
   */
  public abstract void showDialog(Shell shell, PreferencesPage page);
}
