package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mongodb.MongoClient;

import app.utils.AppState;
import de.bwaldvogel.mongo.MongoServer;
import org.apache.sshd.server.SshServer;
import stubs.MongoStandIn;
import stubs.SshStandIn;
import t3.veltavio.connman.SwtDriver;

/**
 * The connection manager as the program builds it, against the in-process MongoDB stand-in. The
 * UI is driven by steps that run, in turn, once a shell with their title is open and ready.
 */
class ConnectionManagerTest {

    @TempDir
    Path dataDir;

    private MongoServer server;
    private int port;
    private Display display;
    private ConnectionManager manager;

    @BeforeEach
    void start() {
        // Each test gets its own data directory, so a second manager built in a test reads only
        // what that test stored.
        System.setProperty(AppState.DATA_DIR_PROPERTY, dataDir.toString());
        server = MongoStandIn.start(0);
        port = server.getLocalAddress().getPort();
        display = Display.getDefault();
        manager = new ConnectionManager(new MongoClientBackend());
    }

    @AfterEach
    void stop() {
        server.shutdownNow();
    }

    /**
     * Builds a loopback config with only a name and port set; everything else keeps its defaults.
     */
    private ConnectionConfig config(String name, int serverPort) {
        ConnectionConfig c = new ConnectionConfig();
        c.setName(name);
        c.setHost("127.0.0.1");
        c.setPort(serverPort);
        return c;
    }

    private List<String> names(List connections) {
        return ((List<ConnectionConfig>)connections).stream().map(ConnectionConfig::getName).collect(Collectors.toList());
    }

    @Test
    void newEditDuplicateDeleteAndReadBackAfterRestart() {
        // New creates "Local", Edit renames it "Shop", Duplicate makes "Copy of Shop", and Delete
        // removes "Shop", which leaves the one config asserted below.
        script(step("Connection Manager", s -> press(s, "New")),
                step("New Connection", s -> {
                    ConnectionEditorDialog d = (ConnectionEditorDialog)s.getData();
                    d.nameText.setText("Local");
                    d.portText.setText(String.valueOf(port));
                    press(s, "OK");
                }),
                step("Connection Manager", s -> { select(s, "Local"); press(s, "Edit"); }),
                step("Edit Connection", s -> { ((ConnectionEditorDialog)s.getData()).nameText.setText("Shop"); press(s, "OK"); }),
                step("Connection Manager", s -> { select(s, "Shop"); press(s, "Duplicate"); }),
                step("New Connection", s -> press(s, "OK")),
                step("Connection Manager", s -> { select(s, "Shop"); press(s, "Delete"); }),
                step("Delete Connection", s -> press(s, "Yes")),
                step("Connection Manager", s -> press(s, "Close")));
        // connect gives null here because the dialog is closed without connecting.
        assertNull(manager.connect());

        List connections = manager.getConnections();
        assertEquals(List.of("Copy of Shop"), names(connections));
        ConnectionConfig copy = (ConnectionConfig)connections.get(0);
        assertEquals(port, copy.getPort());

        // A second manager on the same data directory must read back the same config with the same
        // id.
        ConnectionManager restarted = new ConnectionManager(new MongoClientBackend());
        assertEquals(List.of("Copy of Shop"), names(restarted.getConnections()));
        assertEquals(copy.getId(), ((ConnectionConfig)restarted.getConnections().get(0)).getId());
    }

    @Test
    void connectWithProgressListsDatabasesAndWrongPortFails() throws Exception {
        try (MongoClient client = new MongoClient("127.0.0.1", port)) {
            client.getDatabase("shop").getCollection("orders").insertOne(new Document("_id", 1));
        }
        ConnectionConfig shop = config("Shop", port);
        manager.addConnections(new ConnectionConfig[] { shop });

        // The ready predicate holds the step back until OK is enabled, and only then is it
        // pressed.
        script(step("Recent Connections", s -> findButton(s, "OK").isEnabled(), s -> press(s, "OK")));
        MongoConnection c = manager.connectWithProgress(shop.getId(), new Shell(display));
        assertNotNull(c);
        assertTrue(c.getDatabaseNames().contains("shop"));
        assertEquals(shop.getId(), ((ConnectionConfig)manager.getRecentConnections().iterator().next()).getId());
        manager.closeConnection(c);

        int closedPort;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        long started = System.currentTimeMillis();
        assertThrows(ConnectionException.class, () -> manager.openConnection(config("Nowhere", closedPort)));
        // The failure has to come as a ConnectionException in under 20 seconds, not after a long
        // wait.
        assertTrue(System.currentTimeMillis() - started < 20000);
    }

    @Test
    void connectsThroughAnSshTunnel() throws Exception {
        SshServer ssh = SshStandIn.start("tunnel", "pw");
        try {
            ConnectionConfig tunnelled = config("Tunnelled", port);
            tunnelled.setSshEnabled(true);
            tunnelled.setSshServer("127.0.0.1");
            tunnelled.setSshPort(ssh.getPort());
            tunnelled.setSshUser("tunnel");
            tunnelled.setSshPassword("pw".toCharArray(), true);
            MongoConnection c = manager.openConnection(tunnelled);
            // The client's first server address is not the MongoDB port, so the driver is not
            // connecting to the server directly.
            assertNotEquals(port, c.getClient().getServerAddressList().get(0).getPort());
            assertTrue(manager.getConnectionService().checkConnection(c, true));
            manager.closeConnection(c);

            tunnelled.setSshPassword("wrong".toCharArray(), true);
            // The same config with a wrong SSH password must fail with a ConnectionException.
            assertThrows(ConnectionException.class, () -> manager.openConnection(tunnelled));
        } finally {
            ssh.stop(true);
        }
    }

    @Test
    void cancelledPasswordPromptConnectsNothing() {
        ConnectionConfig secured = config("Secured", port);
        secured.setAuthMode(AuthMode.NORMAL);
        secured.setUserName("admin");
        // Marking the password as required makes connecting show the Authentication prompt, which
        // the script cancels.
        secured.getPasswordField().require();
        manager.addConnections(new ConnectionConfig[] { secured });

        script(step("Authentication: Database", s -> press(s, "Cancel")));
        assertNull(manager.connectWithProgress(secured.getId(), new Shell(display)));
        // After the cancel nothing is left in progress that could be cancelled.
        assertFalse(manager.canCancel());
    }

    @Test
    void unkeptPasswordIsAskedForAfterRestartAndStoredIdsMayBeNull() {
        ConnectionConfig asked = config("Asked", port);
        asked.setAuthMode(AuthMode.NORMAL);
        asked.setUserName("admin");
        // "asked" does not keep its password; "kept" is a copy with a null id that does keep it.
        asked.setPassword("secret".toCharArray(), false);
        ConnectionConfig kept = new ConnectionConfig(asked);
        kept.setId(null);
        kept.setPassword("secret".toCharArray(), true);
        manager.addConnections(new ConnectionConfig[] { asked, kept });

        ConnectionManager restarted = new ConnectionManager(new MongoClientBackend());
        ConnectionConfig askedAgain = restarted.findConnectionById(asked.getId());
        // After the restart the unkept password is gone, but its field is not empty, so it can
        // still be asked for.
        assertFalse(askedAgain.hasPassword());
        assertFalse(askedAgain.getPasswordField().isEmpty());
        // The stored config with a null id can be looked up by null, while an unknown id gives
        // null.
        assertTrue(restarted.findConnectionById(null).hasPassword());
        assertNull(restarted.findConnectionById(UUID.randomUUID()));
    }

    @Test
    void cancelledPromptOfAsyncConnectGivesAPlaceholderForTheConfig() {
        ConnectionConfig secured = config("Secured", port);
        secured.setAuthMode(AuthMode.NORMAL);
        secured.setUserName("admin");
        secured.getPasswordField().require();
        AtomicReference<MongoConnection> placeholder = new AtomicReference<>();

        script(step("Authentication: Database", s -> press(s, "Cancel")));
        // The callback's second argument is the connection that comes out of the async connect;
        // the test waits until it arrives.
        manager.connectAsync(secured, new Shell(display), (old, updated) -> placeholder.set(updated));
        SwtDriver.waitFor(display, () -> placeholder.get() != null);
        // Even after the cancel, the callback gets a disconnected connection that holds the very
        // same config object.
        assertSame(secured, placeholder.get().getConfig());
        assertFalse(placeholder.get().isConnected());
    }

    @Test
    void licenceRequiringConfigIsHiddenAndRefused() {
        ConnectionConfig ldap = config("Enterprise", port);
        ldap.setAuthMode(AuthMode.LDAP);
        manager.addConnections(new ConnectionConfig[] { ldap });

        // An LDAP config is stored but hidden from the list, and connecting to it by id gives
        // null.
        assertTrue(manager.getConnections().isEmpty());
        assertNull(manager.connectWithProgress(ldap.getId(), new Shell(display)));

        script(step("Not Available in This Edition", s -> press(s, "OK")));
        // Submitting it directly shows the edition notice and gives null, and it does not enter
        // the recent list.
        assertNull(manager.submitConnect(ldap, ConnectMode.CONNECT, null));
        assertTrue(manager.getRecentConnections().isEmpty());
    }

    @Test
    void recentListRefreshAndClose() throws Exception {
        ConnectionConfig hidden = config("Enterprise", port);
        hidden.setAuthMode(AuthMode.LDAP);
        manager.addConnections(new ConnectionConfig[] { hidden });
        List<MongoConnection> open = new ArrayList<>();
        List<String> connected = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            ConnectionConfig c = config("Server " + i, port);
            open.add((MongoConnection)manager.submitConnect(c, ConnectMode.CONNECT, null).get());
            // Each new name is put at the front, so the list runs newest first, from Server 9 down
            // to Server 1.
            connected.add(0, c.getName());
        }
        // Only the eight most recent names stay in the recent list: Server 9 down to Server 2.
        assertEquals(connected.subList(0, 8), names(new ArrayList<>(manager.getRecentConnections())));
        assertEquals(9, manager.getConnectionStore().getDefinitions().size());

        MongoConnection live = open.get(0);
        // Refreshing a live connection gives the same object back; after it is closed, refresh
        // gives a new connection that is connected.
        assertSame(live, refresh(live));
        manager.closeConnection(live);
        MongoConnection renewed = refresh(live);
        assertNotSame(live, renewed);
        assertTrue(manager.getConnectionService().checkConnection(renewed, true));
        open.set(0, renewed);
        open.forEach(manager::closeConnection);
        // Once every connection is closed, including the renewed one, the check without
        // reconnecting reports it as not connected.
        assertFalse(manager.getConnectionService().checkConnection(renewed, false));
    }

    /**
     * Waits for the refresh callback, checks that its first argument is the connection passed in,
     * and returns the second.
     */
    private MongoConnection refresh(MongoConnection connection) {
        AtomicReference<MongoConnection[]> result = new AtomicReference<>();
        manager.refreshConnection(connection, null, (old, updated) -> result.set(new MongoConnection[] { old, updated }));
        SwtDriver.waitFor(display, () -> result.get() != null);
        assertSame(connection, result.get()[0]);
        return result.get()[1];
    }

    // ---- UI driving

    private record Step(String title, Predicate<Shell> ready, Consumer<Shell> action) {
    }

    /**
     * A step that is ready as soon as a shell with its title is visible.
     */
    private static Step step(String title, Consumer<Shell> action) {
        return new Step(title, s -> true, action);
    }

    private static Step step(String title, Predicate<Shell> ready, Consumer<Shell> action) {
        return new Step(title, ready, action);
    }

    /**
     * Runs the steps from the event loop; the timer is set again before each action, because an
     * action may open a modal dialog that the next step works in. Gives up after 30 seconds.
     */
    private void script(Step... steps) {
        long deadline = System.currentTimeMillis() + 30000;
        // The index and the self-scheduling poll sit in one-element arrays, so the lambda can
        // change the one and refer to the other.
        int[] next = { 0 };
        Runnable[] poll = new Runnable[1];
        poll[0] = () -> {
            // Past the deadline every shell is closed and polling stops, so the call that opened
            // them returns and the test fails instead of waiting forever.
            if (System.currentTimeMillis() > deadline) {
                for (Shell s : display.getShells()) {
                    s.close();
                }
                return;
            }
            Step step = steps[next[0]];
            for (Shell s : display.getShells()) {
                // Steps are matched in order by exact title, so two steps in a row with the same
                // title each need their own polling pass.
                if (!s.isDisposed() && s.isVisible() && step.title().equals(s.getText()) && step.ready().test(s)) {
                    // No timer is set after the last step, which ends the polling.
                    if (++next[0] < steps.length) {
                        display.timerExec(50, poll[0]);
                    }
                    step.action().accept(s);
                    return;
                }
            }
            // No shell is ready for this step yet, so it looks again in 50 ms.
            display.timerExec(50, poll[0]);
        };
        display.timerExec(50, poll[0]);
    }

    private static Button findButton(Shell shell, String label) {
        // Mnemonic ampersands are removed so labels such as "&Connect" match their plain text.
        return SwtDriver.find(shell, Button.class, b -> b.getText().replace("&", "").equals(label));
    }

    private static void press(Shell shell, String label) {
        // Only a Selection event is sent; the button's selection state is not set.
        findButton(shell, label).notifyListeners(SWT.Selection, new Event());
    }

    private static void select(Shell shell, String name) {
        // The shell's data is the manager window; every config whose name matches is selected in
        // its viewer, the last one winning.
        MongoConnectionManagerWindow host = (MongoConnectionManagerWindow)shell.getData();
        for (Object o : (List)host.getViewer().getInput()) {
            if (((ConnectionConfig)o).getName().equals(name)) {
                host.getViewer().setSelection(new org.eclipse.jface.viewers.StructuredSelection(o));
            }
        }
    }
}
