/*
 * Manages the stored MongoDB connection definitions and opens, refreshes and closes connections
 * through a ConnectionBackend, using SWT dialogs for editing and for credential prompts.
 * submitConnect, submitDiscovery, connectByUuid and connectAsync first run prepareCredentials,
 * which copies the config and prompts on the display thread for secrets; a null result aborts the
 * connect. The connects then run off the caller's thread, either in the base class executor or in
 * a NamedThread, and results reach listeners through Runnables posted with asyncExec. The store
 * list doubles as the recent list, kept most-recent-first and trimmed to MAX_RECENT_CONNECTIONS
 * visible entries, and the license decides which entries are visible.
 */
package t3.utils.connman;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseType;
import app.utils.ActivationFeature;
import app.utils.AppState;
import app.utils.NamedThread;
import t3.utils.connman.store.ConnectionStore;
import t3.utils.connman.store.ConnectionStoreView;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.PasswordPromptDialog;
import t3.utils.hub.ConnectionHub;

public final class ConnectionManager extends ConnectionManagerBase {

    /**
     * Upper bound on the visible entries that addRecentConnection keeps; getRecentConnections
     * limits to the same count, 8, through a literal.
     */
    public static final int MAX_RECENT_CONNECTIONS = 8;

    /**
     * Window that wraps the shell given to attachShell; it is null before attachShell and after
     * detachShell, and while it is null getParentShell falls back to a new Shell.
     */
    private MongoConnectionManagerWindow dialogHost = null;

    /**
     * The connection service back-end.
     */

    protected final ConnectionBackend connectionService;

    /**
     * Connection information.
     */
    private final ConnectionStore connectionStore = new ConnectionStore();
    /**
     * Built in the constructor from the license and the visible definitions, then kept current by
     * a license observer.
     */
    private final ConnectionFilter connectionFilter;

    /**
     * The order matters: the hub learns of this manager first, then every stored definition's
     * settings are registered, and only then is the filter built from the definitions visible
     * under the current license.
     */
    public ConnectionManager(ConnectionBackend connectionService) {
        this.connectionService = connectionService;

        ConnectionHub.INSTANCE.setConnectionManager(this);

        ConnectionRegistry.register(getConnectionStore().getDefinitions().stream().map(ConnectionDefinition::getSettings).collect(Collectors.toList()));

        final LicenseType licenseType = AppState.getLicense();

        connectionFilter = new ConnectionFilter(licenseType, filterVisibleConnections(getConnectionStore().getDefinitions()));

        // Re-applies the license to the existing filter on each license change; the filter object
        // itself is never replaced, so a reference returned by getConnectionFilter stays current.
        AppState.getLicenseObservable().addObserver((o, arg) -> connectionFilter.update(AppState.getLicense()));
    }

    public ConnectionFilter getConnectionFilter() {
        return connectionFilter;
    }

    /**
     * With a full license the input list itself is returned; otherwise a new list without the
     * configs that require a license is built. For example, three configs with one requiring a
     * license give a two-element list without a full license.
     */
    @Override
    protected List filterVisibleConnections(List connections) {
        if (AppState.getLicense().isFullLicense()) {
            return connections;
        }

        return (List)connections.stream()
                .filter(c -> !((ConnectionConfig)c).requiresLicense())
                .collect(Collectors.toList());
    }

    /**
     * Hands the store an empty list; this is the same list that addRecentConnection reorders and
     * trims.
     */
    public void clearRecentConnections() {
        getConnectionStore().replaceAll(new ArrayList<>());
    }

    public ConnectionStore getConnectionStore() {
        return connectionStore;
    }

    /////////////////////////////////////////////////////////////////////////
    // ui access methods

    public MongoConnectionManagerWindow getDialogHost() {
        return dialogHost;
    }

    @Override
    protected void attachShell(Shell shell) {
        // A new host window wraps each shell passed in; getDialogHost and getParentShell use it
        // until detachShell clears it.
        this.dialogHost = new MongoConnectionManagerWindow(shell, this);
    }

    @Override
    protected void detachShell() {
        // Only the reference is dropped; the window is not closed or disposed here.
        this.dialogHost = null;
    }

    /**
     * Closes the specified connection.
     */
    public void closeConnection(final MongoConnection c) {
        // Null is ignored, so callers can pass a future's result or a failed reconnect straight
        // through.
        if (c == null) {
            return;
        }

        Logger.debug("closing connection " + c.getLabel());
        connectionService.close(c);
    }

    /**
     * Checks in the background whether the connection is still alive; if not, reconnects using its configuration.
     * The listener is notified in the GUI thread with the old connection and the result (null if reconnecting failed).
     */
    public void refreshConnection(final MongoConnection oldConnection,
                                  final ProgressTracker tracker,
                                  final ConnectionRefreshListener listener) {
        // Runs on its own NamedThread, so neither the liveness check nor a reconnect blocks the
        // caller; the listener is called later on the display thread through RefreshCallbackTask.
        final Runnable task = () -> {
            // first, check to see if the old connection is alive
            boolean oldConnectionAlive;
            try {
                oldConnectionAlive = connectionService.checkConnection(oldConnection, false);
            } catch (ConnectionException e) {
                oldConnectionAlive = false;
            }

            MongoConnection connectionToReturn = null;
            if (!oldConnectionAlive) {
                // reconnect using the old connection's configuration
                connectionToReturn = connectSilently(oldConnection.getConfig(), tracker);
            }

            // For example, a live connection gives (old, old), while a dead one whose reconnect
            // fails gives (old, null), because connectSilently turns a ConnectionException into
            // null.
            final MongoConnection finalConnection = oldConnectionAlive ? oldConnection : connectionToReturn;

            // Display.getDefault() is used because this method receives no shell.
            Display.getDefault().asyncExec(new RefreshCallbackTask(this, listener, oldConnection, finalConnection));
        };
        new NamedThread(task, "ConnectionManager::refreshTask").start();
    }

    public ConnectionBackend getConnectionService() {
        return connectionService;
    }

    /**
     * Open a connection to the specified server.
     *
     * @param config
     * @return The open connection.
     * @throws ConnectionException if the connection fails
     */
    public MongoConnection openConnection(ConnectionConfig config) throws ConnectionException {
        // Synchronous and without credential prompts; a ConnectionException from the backend
        // reaches the caller.
        return connectDirect(config);
    }

    /**
     * Connect to the specified connection asynchronously and update the connection object when done.
     */
    public void connectByUuid(final UUID connectionId,
                              final Shell parentShell,
                              final ConnectionRefreshListener listener) {

        // An unknown id and a cancelled prompt are handled the same way: both lead to the fallback
        // branch below.
        final ConnectionConfig preparedConfig;
        final ConnectionConfig storedConfig = findConnectionById(connectionId);
        if (null != storedConfig) {
            preparedConfig = prepareCredentials(storedConfig, parentShell);
        } else {
            preparedConfig = null;
        }

        if (null == preparedConfig) {
            // Called synchronously on the caller's thread with null as the old connection, unlike
            // the success and error paths, which ConnectTask posts to the display.
            listener.connectionRefreshed(null, (MongoConnection)openFallbackConnection(parentShell));
            return;
        }

        // parentConnection is null here, so the listener receives null as the original connection.
        final Runnable task = createConnectTask(preparedConfig, null, parentShell, listener);
        new NamedThread(task, "ConnectionManager::connectTask").start();
    }

    /**
     * Connect to the {@link ConnectionConfig} asynchronously and update the {@link MongoConnection} object
     * with the result.
     */
    public void connectAsync(final ConnectionConfig connection,
                             final Shell parentShell,
                             final ConnectionRefreshListener refreshListener) {
        // A stored config with the same id takes precedence over the passed one, but the
        // placeholder connection below is still built from the passed config.
        final ConnectionConfig foundConnection = findConnectionById(connection.getId());
        final ConnectionConfig config = null != foundConnection ? foundConnection : connection;

        final ConnectionConfig preparedConfig = prepareCredentials(config, parentShell);
        final MongoConnection parentConnection = new MongoConnection(connection, null, null);

        if (null == preparedConfig) {
            // Posted with asyncExec instead of being called directly, so the listener runs after
            // this method returns even though no thread is started.
            parentShell.getDisplay().asyncExec(new RefreshFallbackTask(this, refreshListener, parentConnection, config));
            return;
        }

        final Runnable task = createConnectTask(preparedConfig, parentConnection, parentShell, refreshListener);
        new NamedThread(task, "ConnectionManager::connectTask").start();
    }

    private Runnable createConnectTask(final ConnectionConfig preparedConfig,
                                       final MongoConnection parentConnection,
                                       final Shell parentShell,
                                       final ConnectionRefreshListener refreshListener) {
        return new ConnectTask(this, parentShell, preparedConfig, refreshListener, parentConnection);
    }

    /**
     * A linear scan that returns the first config with an equal id, or null when none matches;
     * Objects.equals lets a null id match a config whose id is null.
     */
    public ConnectionConfig findConnectionById(final UUID connectionId) {
        ConnectionConfig foundConnection = null;
        for (final ConnectionConfig connectionConfig : (List<ConnectionConfig>)getConnections()) {
            if (Objects.equals(connectionConfig.getId(), connectionId)) {
                foundConnection = connectionConfig;
                break;
            }
        }
        return foundConnection;
    }

    /**
     * Prompts for missing credentials and submits the connect task.
     *
     * @return the pending connection, or null if the connect was aborted
     */
    public Future submitConnect(final ConnectionConfig config,
                                final ConnectMode connectMode,
                                final ProgressTracker progressTracker) {

        // Logged before any check, so attempts later aborted by the license check or a cancelled
        // prompt are still reported to the hub.
        ConnectionHub.INSTANCE.logConnected(config, connectMode);

        final Shell shellToUse = getParentShell();
        if (null == shellToUse) {
            throw new NullPointerException("Failed to select a parent shell.");
        }

        // A config that requires a license needs the ENTERPRISE_URI feature; the check calls
        // getParentShell again, and a failed check aborts with null.
        if (config.requiresLicense() && !AppState.checkFeature(getParentShell(), ActivationFeature.ENTERPRISE_URI)) {
            return null;
        }

        final ConnectionConfig preparedConfig = prepareCredentials(config, shellToUse);
        if (null == preparedConfig) {
            return null;
        }

        // Only the CONNECT and DIRECT_CONNECT modes reach the recent list, which stores the config
        // as passed and not the prepared copy that holds the prompted secrets.
        if (connectMode == ConnectMode.CONNECT || connectMode == ConnectMode.DIRECT_CONNECT) {
            addRecentConnection(config);
        }

        // The future yields the connection or null: connectSilently turns failures into null and
        // closes the new connection if the worker was interrupted, as Future.cancel(true) does.
        return executor.submit(() -> connectSilently(preparedConfig, progressTracker));
    }

    /**
     * Prefers the attached host's shell; otherwise it creates a new top-level Shell(SWT.NONE) on
     * each call, which SWT permits only on the display thread.
     */
    private Shell getParentShell() {
        Shell shellToUse = null;
        if (null != getDialogHost() && null != getDialogHost().getShell()) {
            shellToUse = getDialogHost().getShell();
        } else {
            shellToUse = new Shell(SWT.NONE);
        }
        if (null == shellToUse) {
            Logger.warn("Failed to find a parent Shell");
        }
        return shellToUse;
    }

    @Override
    Future submitDiscovery(ConnectionConfig connection, ProgressTracker progressTracker) {
        // The checks run in order (parent shell, MULTI topology, at least one seed server,
        // credentials), and each failure returns null, most of them after showing a dialog.
        final Shell shellToUse = getParentShell();
        if (null == shellToUse) {
            Logger.error("Failed to select a parent shell.");
            return null;
        }

        if (!connection.getTopology().equals(ConnectionTopology.MULTI)) {
            DialogUtils.showWarning(shellToUse, "Replica Set Discovery",
                    "Enable Replica Set support to proceed.");
            return null;
        }

        // Validate that there's at least one seed server configured for discovery.
        if (connection.getSeedServers().isEmpty()) {
            MessageDialog.openInformation(
                    shellToUse,
                    "Replica Set Discovery",
                    "The Replica Set Member Discovery feature needs at least one seed server to work.\n\nPlease add at least one replica set member to the list.");
            return null;
        }

        final ConnectionConfig preparedConfig = prepareCredentials(connection, shellToUse);
        if (null == preparedConfig) {
            return null;
        }

        // Same steps as connectSilently: a ConnectionException becomes a null result instead of
        // failing the future, and an interrupted worker closes the connection it opened.
        return executor.submit(() -> {
            MongoConnection result = null;
            try {
                result = connectWithTracker(preparedConfig, progressTracker);
            } catch (ConnectionException e) {
                return null;
            }
            return closeIfInterrupted(result);
        });
    }

    /**
     * isInterrupted reads the flag without clearing it. If close throws, the error is logged and
     * the still-open connection is returned, because connection is set to null only after a
     * successful close.
     */
    private MongoConnection closeIfInterrupted(MongoConnection connection) {
        // Kill connection if the task was canceled.
        if (Thread.currentThread().isInterrupted()) {
            Logger.debug("Connection thread interrupted, closing {0}", connection);

            try {
                closeConnection(connection);
                connection = null;
            } catch (Throwable e) {
                Logger.warn(e);
            }
        }
        return connection;
    }

    /**
     * Works on a copy and only reads the original. Prompts run in a fixed order (SSH, database,
     * client certificate), and the first cancelled one returns null, skipping the rest. A prompt
     * appears only when the matching password field is non-empty and the user, key path or
     * certificate path it names is set.
     */
    public ConnectionConfig prepareCredentials(final ConnectionConfig connection, final Shell shellToUse) {
        final boolean dbPasswordDefined = !connection.getPasswordField().isEmpty();
        final boolean sshPasswordDefined = !connection.getSshPasswordField().isEmpty();
        final boolean sshKeyPassphraseDefined = !connection.getSshPassphraseField().isEmpty();
        final boolean clientCertPasswordDefined = !connection.getCertPasswordField().isEmpty();

        final ConnectionConfig preparedConfig = new ConnectionConfig(connection);

        // Only the PASSWORD and PRIVATE_KEY auth types can prompt; any other SSH type passes
        // through unchanged.
        if (connection.isSshEnabled()) {
            switch (connection.getSshAuthType()) {
                case PASSWORD:
                    if (sshPasswordDefined && !Strings.isNullOrEmpty(connection.getSshUser())) {
                        final String message = String.format(
                                "Please provide the password for the SSH tunnel:%n%n" + "User: %s%n%n"
                                        + "Your password will be used to connect to:%n" + "SSH Server: %s%n%n"
                                        + "Password (it will not be stored):", connection.getSshUser(),
                                connection.getSshServer());
                        if (promptPassword(shellToUse, "Authentication: SSH Tunnel", message,
                                (Consumer<char[]>) chars -> preparedConfig.setSshPassword(chars, false))) {
                            return null;
                        }
                    }
                break;
                case PRIVATE_KEY:
                    // The passphrase prompt also requires hasPrivateKey(); its message shows the
                    // key path, user and server.
                    if (connection.hasPrivateKey() && sshKeyPassphraseDefined
                            && !Strings.isNullOrEmpty(connection.getSshKeyPath())) {
                        final String message = String.format(
                                "Please provide the passphrase for the SSH private key:%n%n" + "Private Key: %s%n"
                                        + "User: %s%n%n" + "Your password will be used to connect to:%n"
                                        + "SSH Server: %s%n%n" + "Password (it will not be stored):",
                                connection.getSshKeyPath(), connection.getSshUser(), connection.getSshServer());
                        if (promptPassword(shellToUse, "Authentication: SSH Tunnel", message,
                                (Consumer<char[]>) chars -> preparedConfig.setSshKeyPassphrase(chars, false))) {
                            return null;
                        }
                    }
                break;
            default:
            // Nothing to do
            break;
            }
        }

        // NORMAL and LDAP differ only in title and message, since the LDAP text leaves out the
        // database; both need a user name and store the answer with setPassword.
        if (dbPasswordDefined) {
            switch (connection.getAuthMode()) {
            case NORMAL:
                if (!Strings.isNullOrEmpty(connection.getUserName())) {
                    final String message = String.format(
                            "Please provide the password to connect to your MongoDB:%n%n" + "User: %s%n%n"
                                    + "Your password will be used to connect to:%n" + "Server: %s%n"
                                    + "Database: %s%n%n" + "Password (it will not be stored):",
                            connection.getUserName(), connection.getServer(), connection.getDatabase());
                    if (promptPassword(shellToUse, "Authentication: Database", message,
                            (Consumer<char[]>) chars -> preparedConfig.setPassword(chars, false))) {
                        return null;
                    }
                }
                break;
            case LDAP:
                if (!Strings.isNullOrEmpty(connection.getUserName())) {
                    final String message = String.format(
                            "Please provide the password to connect to your MongoDB:%n%n" + "User: %s%n%n"
                                    + "Your password will be used to connect to:%n" + "%s%n%n"
                                    + "Password (it will not be stored):",
                            connection.getUserName(), connection.getServer());
                    if (promptPassword(shellToUse, "Authentication: LDAP", message,
                            (Consumer<char[]>) chars -> preparedConfig.setPassword(chars, false))) {
                        return null;
                    }
                }
                break;
            default:
            // Nothing to do
            break;
            }
        }

        // All four conditions must hold: SSL on, client certificate on, a non-empty certificate
        // password field and a certificate path.
        if (connection.isSslEnabled() && connection.isClientCertEnabled() && clientCertPasswordDefined
                && !Strings.isNullOrEmpty(connection.getClientCertPath())) {
            final String message = String.format("Please provide the password for your Client Certificate:%n%n"
                    + "Client Certificate:%s%n%n"
                    + "Your Client Certificate will be used to connect to:%n" + "%s%n%n"
                    + "Password (it will not be stored):",
                    connection.getClientCertPath(), connection.getServer());
            if (promptPassword(shellToUse, "SSL - Client-side Certificate", message,
                    (Consumer<char[]>) chars -> preparedConfig.setCertPassword(chars, false))) {
                return null;
            }
        }

        // Reached only when no prompt was cancelled; the settings come from the caller's config.
        preparedConfig.setSettings(connection.getSettings());

        return preparedConfig;
    }

    /**
     * Returns true when the user cancelled, so callers abort on true. syncExec blocks the calling
     * thread until the dialog closes, and SWT runs the block directly when already on the display
     * thread. The flag starts true, so anything but a completed non-CANCEL open() counts as
     * cancelled; the consumer gets the dialog's char[] only in that case, and the dialog is
     * disposed either way.
     */
    private boolean promptPassword(final Shell shellToUse, final String title, final String message,
                                   final Consumer consumer) {
        // We want a true synchronous execution here because we do want to block until the password has been
        // obtained.
        final AtomicBoolean cancelled = new AtomicBoolean(true);
        shellToUse.getDisplay().syncExec(() -> {
            final PasswordPromptDialog dlg = new PasswordPromptDialog(shellToUse, title,
                    message, "", null //$NON-NLS-1$
            );
            try {
                cancelled.set((Window.CANCEL == dlg.open()));
                if (cancelled.get()) {
                    return;
                }

                consumer.accept(dlg.getPassword());
            } finally {
                dlg.dispose();
            }
        });
        return cancelled.get();
    }

    /**
     * Opens a dialog to add a new connection.
     */
    @Override
    void openNewConnectionDialog() {
        // Starts from an empty ConnectionConfig, which is added only when the dialog is confirmed.
        openConnectionDialog(new ConnectionConfig());
    }

    /**
     * Open a connection with a gui progress dialog.
     *
     * @return the connection, or null if it could not be established or was canceled
     */
    public MongoConnection connectWithProgress(final UUID connectionId,
                                           final Shell parentShell) {
        final ConnectionConfig connectionDef = findConnectionById(connectionId);

        if (null == connectionDef) {
            return null;
        }

        // The progress dialog is also the tracker passed to submitConnect, and its cancel action
        // goes to cancelConnect.
        final ProgressTrackerDialog progressDialog = createProgressDialog(parentShell);
        progressDialog.setConnection(connectionDef);

        progressDialog.setAutoClose(false);

        progressDialog.setTitle("Recent Connections");

        final Future connectionFuture = submitConnect(connectionDef, ConnectMode.DIRECT_CONNECT, progressDialog);

        // A null future means the connect was aborted by the license check or a cancelled prompt;
        // cancelConnect runs only when canCancel allows it.
        if (null == connectionFuture) {
            if (canCancel()) {
                cancelConnect();
            }
            return null;
        }

        // open() returns only once the dialog closes, so this method blocks until then.
        progressDialog.setBlockOnOpen(true);

        // Any close other than OK (0) discards the result without waiting on the future; a
        // connection the finished connect already opened is closed.
        if (Window.OK != progressDialog.open()) {
            if (connectionFuture.isDone() && !connectionFuture.isCancelled()) {
                try {
                    closeConnection((MongoConnection)connectionFuture.get());
                } catch (final ExecutionException | InterruptedException e) {
                    // the connect failed, so nothing is open
                }
            }
            return null;
        }

        // Reached only on OK; get() waits for the task, and a cancellation, a failed task or an
        // interrupted wait each give null, as does a connect that returned null.
        try {
            return (MongoConnection)connectionFuture.get();
        } catch (final CancellationException e) {
            return null;
        } catch (final ExecutionException e) {
            return null;
        } catch (final InterruptedException e) {
            return null;
        }
    }

    /**
     * Opens the editor for the connection with the given id.
     *
     * @param connectionId Id of the connection to be edited.
     * @return true if the connection was changed
     */
    @Override
    boolean editConnection(UUID connectionId) {
        final ConnectionConfig connection = (ConnectionConfig)lookupConnectionById(connectionId);

        if (null == connection) {
            return false;
        }

        // Both the editor and the error dialog below take getParentShell(), which creates a new
        // Shell on each call when no host is attached.
        final ConnectionEditorDialog dlg = new ConnectionEditorDialog(getParentShell(), this);
        dlg.setTitle("Edit Connection");

        try {
            dlg.setConnection(connection);
        } catch (final IllegalArgumentException e) {
            DialogUtils.showException(getParentShell(), "Error",
                    e);
            return false;
        }

        if (dlg.open() != Window.OK) {
            return false;
        }

        final ConnectionConfig editedConnection = dlg.getConnection();
        dlg.dispose();

        // The swatch reset is applied to the looked-up connection before its stored entry is
        // overwritten below.
        if (dlg.isColorChanged()) {
            Logger.debug("resetting connection color");
            connection.getColorSwatch().reset();
        }

        // The stored entry is found by id inside the index and updated in place with copyFrom, so
        // the object keeps its identity.
        getConnectionStore().updateIndex(idx -> {
            final ConnectionConfig storedConfig = (ConnectionConfig)idx.get(connection.getId());
            storedConfig.copyFrom(editedConnection);
        });

        // Needs an attached host window, since getDialogHost() is dereferenced here.
        getDialogHost().refresh(getConnections(), connection);

        return true;
    }

    @Override
    void duplicateConnection(UUID connectionId) {
        ConnectionConfig connection = null;
        for (final ConnectionConfig connectionConfig : (List<ConnectionConfig>)getConnections()) {
            if (connectionId.equals(connectionConfig.getId())) {
                connection = connectionConfig;
                break;
            }
        }
        if (null == connection) {
            return;
        }

        final ConnectionConfig newConnection = new ConnectionConfig(connection);

        newConnection.setId(UUID.randomUUID());
        newConnection.setName("Copy of " + newConnection.getName());

        openConnectionDialog(newConnection);
    }

    private void openConnectionDialog(final ConnectionConfig connection) {
        // Shared by the new and duplicate flows, so both show the title New Connection; a
        // confirmed result goes to the base class addConnections, and a cancelled one is dropped.
        final ConnectionEditorDialog dlg = new ConnectionEditorDialog(getParentShell(), this);

        dlg.setTitle("New Connection");

        dlg.setConnection(connection);

        if (dlg.open() != Window.OK) {
            return;
        }

        final ConnectionConfig editedConnection = dlg.getConnection();
        dlg.dispose();

        addConnections(new ConnectionConfig[]{editedConnection});
    }

    @Override
    ConnectionConfig parseConnection(String uri) {
        // Parsing and formatting are delegated unchanged to the backend.
        return connectionService.parseConfig(uri);
    }

    @Override
    List parseConnections(String text) {
        return connectionService.parseConfigs(text);
    }

    @Override
    String formatConnectionUri(ConnectionConfig connection, boolean withPlaceholders, boolean withHidden,
            String pathDatabase) {
        return connectionService.formatUri(connection, withPlaceholders, withHidden, pathDatabase);
    }

    @Override
    String formatConnectionList(Collection connections, boolean withPlaceholders,
            boolean withHidden) {
        return connectionService.formatList(connections, withPlaceholders, withHidden);
    }

    private void addRecentConnection(final ConnectionConfig connection) {
        // Moves the config to the front, replacing any entry with the same id, then trims from the
        // tail of the visible entries.
        final List<ConnectionConfig> localConnections = getConnectionStore().getEditableList();

        // Remove the recent connection if any.
        localConnections.removeIf(other -> Objects.equals(other.getId(), connection.getId()));

        // Add the recent connection.
        localConnections.add(0, connection);

        // For example, without a full license, after insertion there are 10 visible entries and 2
        // that need a license: the loop removes the ninth visible entry twice, leaving 8, and the
        // 2 license entries stay because they are never counted.
        while (filterVisibleConnections(localConnections).size() > MAX_RECENT_CONNECTIONS) {
            localConnections.remove(filterVisibleConnections(localConnections).get(MAX_RECENT_CONNECTIONS));
        }

        getConnectionStore().replaceAll(localConnections);
    }

    public Collection getRecentConnections() {
        final ConnectionFilter cf = getConnectionFilter();

        // Entries visible under the license and not hidden by the filter, first 8 in store order,
        // which addRecentConnection keeps most-recent-first.
        final Collection recentConnections = (Collection)filterVisibleConnections(getConnectionStore().getEditableList()).stream()
                .filter(cd -> !cf.isHidden((ConnectionConfig)cd)).limit(8)
                .collect(Collectors.toList());

        return recentConnections;
    }

    /**
     * Connects using the given progress tracker.
     *
     * @param connectionConfig
     * @param progressTracker
     * @return connection or null if fails
     */
    private MongoConnection connectSilently(final ConnectionConfig connectionConfig, ProgressTracker progressTracker) {
        // Never throws a ConnectionException: a failure gives null, and an interrupted worker
        // closes the new connection and also gives null.
        MongoConnection connection = null;
        try {
            connection = connectWithTracker(connectionConfig, progressTracker);
        } catch (ConnectionException e) {
            // a failed connect yields null
        }
        return closeIfInterrupted(connection);
    }

    /**
     * Open a connection to the server with the specified name.
     *
     * @param name
     * @return The open connection or null if name could not be found.
     * @throws ConnectionException
     */
    @Deprecated
    public MongoConnection findConnectionByName(final String name) throws ConnectionException {
        // Uses the first config whose name matches exactly; the connect runs synchronously on the
        // caller's thread without credential prompts, and its ConnectionException propagates.
        final List<ConnectionConfig> connections = (List<ConnectionConfig>)getConnections();

        ConnectionConfig connection = null;
        for (final ConnectionConfig c : connections) {
            if (c.getName().equals(name)) {
                connection = c;
                break;
            }
        }
        if (connection == null) {
            return null;
        }
        return connectDirect(connection);
    }

    /**
     * Connect via {@link ConnectionBackend} instance.
     *
     * @param newConnection
     * @return the open connection
     * @throws ConnectionException
     */
    final MongoConnection connectDirect(final ConnectionConfig newConnection) throws ConnectionException {
        // ConnectTask calls this from its worker thread; it does no prompting, so callers pass a
        // prepared config when secrets are needed.
        return connectionService.connect(newConnection);
    }

    /**
     * @param newConnection
     * @param progressTracker
     *            if null, a default progress dialog is created.
     * @return the open connection
     * @throws ConnectionException
     */
    private MongoConnection connectWithTracker(ConnectionConfig newConnection, ProgressTracker progressTracker)
            throws ConnectionException {
        // With no tracker, a ProgressTrackerDialog is built on getParentShell(); off the display
        // thread SWT rejects widget creation with an SWTException, which is logged here and leaves
        // the tracker null for connectTracked.
        if (null == progressTracker) {
            try {
                Logger.warn("No progress tracker: Providing default ProgressTrackerDialog");
                progressTracker = createProgressDialog(getParentShell());
                if (progressTracker instanceof ProgressTrackerDialog) {
                    ProgressTrackerDialog dialog = (ProgressTrackerDialog)progressTracker;
                    dialog.setConnection(newConnection);
                }
            } catch (SWTException | SWTError e) {
                Logger.error(e, "Failed to get a Shell for a default ProgressTrackerDialog. ");
            }
        }
        return connectionService.connectTracked(newConnection, progressTracker);
    }

    private ProgressTrackerDialog createProgressDialog(Shell parentShell) {
        ProgressTrackerDialog dialog = new ProgressTrackerDialog(parentShell);
        // Every dialog built here sends its cancel action to cancelConnect in the base class.
        dialog.setCancelListener(this::cancelConnect);
        return dialog;
    }

    @Override
    public ConnectionFilterView getFilterView() {
        return getConnectionFilter();
    }

    @Override
    public ConnectionManagerWindow getParentHost() {
        return getDialogHost();
    }

    @Override
    public ConnectionStoreView getStoreView() {
        return getConnectionStore();
    }

    @Override
    public Object connectAsObject(UUID id, Shell parentShell) {
        // Returns the connection from connectWithProgress, or null on failure, cancel or an
        // unknown id.
        return connectWithProgress(id, parentShell);
    }

    @Override
    public void disconnectObject(Object tag) {
        // The tag must be a MongoConnection; closeConnection ignores null.
        closeConnection((MongoConnection)tag);
    }

    @Override
    public Future submitConnection(ConnectionDefinition definition, ConnectMode connectMode, ProgressTracker progressTracker) {
        // The definition must be a ConnectionConfig, because the cast is unchecked until run time.
        return submitConnect((ConnectionConfig)definition, connectMode, progressTracker);
    }
}
