/*
 * Keeps the SQL connection profiles in memory as DTOs. They are loaded once from an XStream XML
 * file when the store is built, and the whole list is rewritten after each updateIndex. Loading
 * turns each stored entry, of either profile form, into a DTO through
 * ConnectionProfileSource.createDto. Saving wraps every DTO in a new ConnectionProfile, so the
 * file is written in that form only. connectAsObject finds a profile by id, may prompt for its
 * password and connects on the calling thread; submitConnection runs the same connect on a new
 * thread and returns a future.
 */
package t3.utils.connman;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppState;
import app.utils.XStreamFactory;
import app.veltavio.SqlConnection;
import t3.utils.connman.store.ConnectionIndex;
import t3.utils.connman.store.ConnectionStoreView;
import t3.utils.gui.dialogs.PasswordPromptDialog;
import t3.veltavio.connman.ConnectionProfile;
import t3.veltavio.connman.ConnectionProfileAlt;
import t3.veltavio.connman.ConnectionProfileDto;
import t3.veltavio.connman.ConnectionProfileSource;
import t3.veltavio.jdbc.JdbcConnectionProvider;

/**
 * The stored SQL connection profiles, kept in a file in the data folder, and the opening of their
 * connections. Profiles are written in the ConnectionProfile form; files holding the older
 * ConnectionProfileAlt form are read as well.
 */
public class SqlConnectionStore implements ConnectionNodeSource, ConnectionStoreView {

    /**
     * The XML file that load reads and save overwrites.
     */
    private final Path file;
    /**
     * The profiles in file order; getDefinitions, getInput and updateIndex work on copies of this
     * list.
     */
    private final List<ConnectionProfileDto> profiles = new ArrayList<>();

    public SqlConnectionStore() {
        this(AppState.resolvePath("sql-connections.xml"));
    }

    public SqlConnectionStore(Path file) {
        this.file = file;
        // Loading in the constructor fills the list before any caller sees the store; a missing or
        // unreadable file leaves it empty.
        load();
    }

    /**
     * The profiles, as the manager window lists them.
     */
    public List getInput() {
        // A fresh copy on each call, so changes to it do not reach the store.
        return getDefinitions();
    }

    @Override
    public List<ConnectionDefinition> getDefinitions() {
        return new ArrayList<>(profiles);
    }

    @Override
    public synchronized void updateIndex(Consumer<ConnectionIndex> change) {
        // The change runs on a copy, so a consumer that throws leaves the profiles and the file
        // untouched. Every entry is cast back to ConnectionProfileDto below, so the change may
        // only add that type.
        List definitions = new ArrayList<>(profiles);
        change.accept(new ConnectionIndex(definitions));
        profiles.clear();
        definitions.forEach(d -> profiles.add((ConnectionProfileDto) d));
        save();
    }

    /**
     * Each call builds a new XStream; the two aliases map the XML element names to the two profile
     * classes.
     */
    private static XStream createXStream() {
        XStream xstream = XStreamFactory.create();
        xstream.alias("sqlProfile", ConnectionProfile.class);
        xstream.alias("sqlProfileAlt", ConnectionProfileAlt.class);
        return xstream;
    }

    private void load() {
        // A missing file is not an error: the store starts empty.
        if (!Files.exists(file)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // The root must be a list whose elements implement ConnectionProfileSource; an element
            // that does not throws, and the catch below keeps the profiles added before it and
            // skips the rest.
            for (Object stored : (List) createXStream().fromXML(reader)) {
                profiles.add(((ConnectionProfileSource) stored).createDto());
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, because XStream reports malformed XML through
            // unchecked exceptions.
            Logger.error(e, "Could not read the SQL connections from {}", file);
        }
    }

    private void save() {
        // Every DTO is converted to ConnectionProfile, so an entry read as ConnectionProfileAlt is
        // written back in the newer form at the next save.
        List<ConnectionProfile> stored = new ArrayList<>();
        profiles.forEach(p -> stored.add(new ConnectionProfile(p)));
        // The file itself is overwritten; a failure is only logged, and the list in memory then
        // differs from the file.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            createXStream().toXML(stored, writer);
        } catch (IOException e) {
            Logger.error(e, "Could not save the SQL connections to {}", file);
        }
    }

    @Override
    public ConnectionFilterView getFilterView() {
        return definition -> false;
    }

    @Override
    public ConnectionManagerWindow getParentHost() {
        return null;
    }

    @Override
    public ConnectionStoreView getStoreView() {
        return this;
    }

    private ConnectionProfileDto find(UUID id) {
        // The first profile whose id equals the given one, or null when none does; a null id
        // matches only a profile whose id is null.
        return profiles.stream().filter(p -> Objects.equals(p.getId(), id)).findFirst().orElse(null);
    }

    /**
     * Asks for the password once per session when the profile has a user, then connects. A
     * cancelled prompt or a failed connect gives null; the failure is shown.
     */
    @Override
    public Object connectAsObject(UUID id, Shell parentShell) {
        ConnectionProfileDto profile = find(id);
        if (profile == null) {
            return null;
        }
        // The password is set on the DTO held in the list, so later connects of the same profile
        // skip the prompt; a profile with an empty user name connects without one.
        if (profile.getPassword() == null && !profile.getUserName().isEmpty()) {
            PasswordPromptDialog prompt = new PasswordPromptDialog(parentShell, "Password",
                    "Password of " + profile.getUserName() + " for " + profile.getName(), "", null);
            if (prompt.open() != Window.OK) {
                return null;
            }
            profile.setPassword(new String(prompt.getPassword()));
            prompt.dispose();
        }
        try {
            // Without a tracker, connect reports no steps.
            return connect(profile, null);
        } catch (ConnectionException e) {
            Logger.warn(e);
            MessageDialog.openError(parentShell, "Connection Error", e.getMessage());
            return null;
        }
    }

    /**
     * Opens the connection through a JdbcConnectionProvider built for the profile's SQL format. A
     * given tracker gets a step before the attempt and finished(null) on success, or finished with
     * the ConnectionException, which is then rethrown; a RuntimeException passes through without
     * finished.
     */
    public SqlConnection connect(ConnectionProfileDto profile, ProgressTracker tracker) throws ConnectionException {
        if (tracker != null) {
            tracker.step("Connecting to " + profile.getDisplayName(true));
        }
        try {
            SqlConnection connection = new JdbcConnectionProvider(profile.getSqlFormat()).withProfile(profile)
                    .withProgressTracker(tracker).createConnection();
            if (tracker != null) {
                tracker.finished(null);
            }
            return connection;
        } catch (ConnectionException e) {
            if (tracker != null) {
                tracker.finished(e);
            }
            throw e;
        }
    }

    @Override
    public void disconnectObject(Object tag) {
        // Any failure while closing is logged and dropped, including a tag that is not a
        // SqlConnection.
        try {
            ((SqlConnection) tag).close();
        } catch (Exception e) {
            Logger.warn(e);
        }
    }

    @Override
    public Future submitConnection(ConnectionDefinition definition, ConnectMode connectMode, ProgressTracker progressTracker) {
        CompletableFuture<SqlConnection> future = new CompletableFuture<>();
        // One new thread per call, named after the definition, so only that thread blocks on the
        // connect. The future completes with the connection, or exceptionally with the
        // ConnectionException or RuntimeException; a definition that is not a ConnectionProfileDto
        // fails it with a ClassCastException.
        new Thread(() -> {
            try {
                future.complete(connect((ConnectionProfileDto) definition, progressTracker));
            } catch (ConnectionException | RuntimeException e) {
                future.completeExceptionally(e);
            }
        }, "SQL connect " + definition.getName()).start();
        return future;
    }
}
