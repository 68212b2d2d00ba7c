package app;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.AppState;
import t3.dataman.actions.ActionHost;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.MongoClientBackend;
import t3.utils.settings.AppSettings;

/**
 * Starts the program: the settings, the connection manager and the main window, then runs the
 * event loop until the main window closes.
 */
public class Main {

	public static void main(String[] args) {
		Display.setAppName(AppState.getName());
		Display display = new Display();
		Logger.info("Starting {}, licence {}", AppState.getAppInfo().getEdition().getFullAppName(), AppState.getLicense());
		AppSettings.getInstance();
		ActionHost window = new ActionHost(display, new ConnectionManager(new MongoClientBackend()));
		window.open();
		while (!window.getShell().isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		display.dispose();
	}
}
