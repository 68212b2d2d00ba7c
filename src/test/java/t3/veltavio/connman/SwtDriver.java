/*
 * Helpers for SWT tests. find and findAll search the widget tree depth-first, and press fires a
 * button's Selection listeners. onShell and waitFor keep the test on the UI thread while it waits
 * for windows or conditions. wizardContainer and mainWindowWithDatabase build the surroundings
 * that some pages and actions need. onShell must be called before the call that opens a modal
 * window, because that call blocks in the window's own event loop until the window closes.
 */
package t3.veltavio.connman;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.actions.ActionHost;
import t3.utils.connectiontree.Database;
import t3.utils.connman.ConnectMode;
import t3.utils.connman.ConnectionConfig;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.MongoClientBackend;

/**
 * Drives SWT windows in tests: finds widgets, presses buttons and acts on modal windows once they
 * open.
 */
public final class SwtDriver {

    private SwtDriver() {
    }

    /**
     * Checks the root before its children and returns the first match of that pre-order walk, or
     * null when nothing matches.
     */
    public static <T extends Control> T find(Control root, Class<T> type, Predicate<T> test) {
        if (type.isInstance(root) && test.test(type.cast(root))) {
            return type.cast(root);
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                T found = find(child, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Unlike find, keeps every match, root included, in pre-order, so indexes into the list follow
     * the layout order.
     */
    public static <T extends Control> List<T> findAll(Control root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof Composite) {
            for (Control child : ((Composite) root).getChildren()) {
                found.addAll(findAll(child, type));
            }
        }
        return found;
    }

    public static void press(Shell shell, String label) {
        // The label must match exactly, mnemonic ampersand included, as in "&New"; the listeners
        // run directly and no real click happens.
        find(shell, Button.class, b -> b.getText().equals(label)).notifyListeners(SWT.Selection, new Event());
    }

    /**
     * Runs the action on the UI thread as soon as a shell with that title is open.
     */
    public static void onShell(Display display, String title, Consumer<Shell> action) {
        // Timers run on the UI thread even inside a modal window's event loop, so the check keeps
        // running while the caller is blocked.
        display.timerExec(100, new Runnable() {
            @Override
            public void run() {
                for (Shell shell : display.getShells()) {
                    // Only visible shells count, and the title must match exactly; the action runs
                    // once, for the first such shell.
                    if (shell.isVisible() && title.equals(shell.getText())) {
                        action.accept(shell);
                        return;
                    }
                }
                // With no match yet, the same runnable is scheduled again 100 ms later, so polling
                // goes on until the window appears.
                display.timerExec(100, this);
            }
        });
    }

    /**
     * Runs the event loop until the condition holds, failing after 20 seconds.
     */
    public static void waitFor(Display display, java.util.function.BooleanSupplier condition) {
        // The deadline is 20000 ms from now.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // When no event is waiting, an empty 50 ms timer makes sure sleep wakes up, so the
            // condition is checked again even if nothing else happens.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> {
                });
                display.sleep();
            }
        }
    }

    /**
     * A wizard window for pages shown without one: it only gives its shell.
     */
    public static IWizardContainer wizardContainer(Shell shell) {
        return new IWizardContainer() {
            @Override
            public Shell getShell() {
                return shell;
            }

            @Override
            public IWizardPage getCurrentPage() {
                // There is no current page and the updates do nothing; run ignores its runnable,
                // so work a page runs through the container never executes.
                return null;
            }

            @Override
            public void showPage(IWizardPage page) {
            }

            @Override
            public void updateButtons() {
            }

            @Override
            public void updateMessage() {
            }

            @Override
            public void updateTitleBar() {
            }

            @Override
            public void updateWindowTitle() {
            }

            @Override
            public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) {
            }
        };
    }

    /**
     * A main window whose tree holds a connection to the server on 127.0.0.1:port, made through a
     * new ConnectionManager, with the database's node expanded and its collections loaded. The
     * window is ActionHost.getCurrent().
     */
    public static Database mainWindowWithDatabase(Display display, int port, String database) throws Exception {
        ConnectionManager manager = new ConnectionManager(new MongoClientBackend());
        ConnectionConfig config = new ConnectionConfig();
        config.setHost("127.0.0.1");
        config.setPort(port);
        // The connect runs in the background, and waitFor keeps events dispatched meanwhile.
        Future<?> connecting = manager.submitConnect(config, ConnectMode.CONNECT, null);
        waitFor(display, connecting::isDone);
        ActionHost host = new ActionHost(display, manager);
        // get no longer blocks once the future is done, and it rethrows the failure of a failed
        // connect.
        host.getConnectionTree().addConnection(connecting.get());
        // Fails with NoSuchElementException when the server has no database of that name.
        Database db = (Database) host.getConnectionTree().getConnections().get(0).getDatabases().stream()
                .filter(d -> ((Database) d).getName().equals(database)).findFirst().get();
        // Expanding one level starts loading the collections, and the next line waits for that
        // load.
        host.getConnectionTree().getTreeView().expandToLevel(db, 1);
        waitFor(display, db::isCollectionsLoaded);
        return db;
    }
}
