/*
 * Keeps the MongoDB connection configs in a list loaded from the XML file at construction. Each
 * replaceAll or updateIndex changes that list and then writes all of it back. Saving writes a
 * temporary file beside the real one and moves it over it, so a failed write leaves the earlier
 * file in place. The methods that read or change the list are synchronized on the store.
 */
package t3.utils.connman.store;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.RGB;
import org.pmw.tinylog.Logger;

import com.thoughtworks.xstream.XStream;

import app.utils.AppState;
import app.utils.XStreamFactory;
import t3.utils.connman.ConnectionConfig;
import t3.utils.connman.ConnectionDefinition;

/**
 * The saved MongoDB connections, in the file connections.xml of the data folder. Every change
 * is written at once; passwords go into the file only where the config keeps them.
 */
public class ConnectionStore implements ConnectionStoreView {

    public static final String FILE_NAME = "connections.xml";

    private final Path file;
    private final List<ConnectionConfig> configs = new ArrayList<>();
    private final XStream xstream = XStreamFactory.create();

    public ConnectionStore() {
        this(AppState.resolvePath(FILE_NAME));
    }

    /**
     * The allowed types and the alias are set before load, which needs them to read RGB and UUID
     * values and the connection elements.
     */
    ConnectionStore(Path file) {
        this.file = file;
        xstream.allowTypes(new Class[] { RGB.class, UUID.class });
        xstream.alias("connection", ConnectionConfig.class);
        load();
    }

    private void load() {
        if (!Files.isRegularFile(file)) {
            return;
        }
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // The file holds one list that is parsed completely before addAll, so a read error
            // adds no configs at all.
            configs.addAll((List<ConnectionConfig>)xstream.fromXML(in));
        } catch (IOException | RuntimeException e) {
            Logger.error(e, "Could not read the saved connections from {}", file);
        }
    }

    private void save() {
        // A fixed temporary name beside the target, in the same folder, which the move below
        // relies on.
        Path temp = file.resolveSibling(FILE_NAME + ".tmp");
        try {
            try (Writer out = Files.newBufferedWriter(temp, StandardCharsets.UTF_8)) {
                xstream.toXML(new ArrayList<>(configs), out);
            }
            // REPLACE_EXISTING overwrites the old file; if writing the temporary file fails, this
            // move is skipped.
            Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            Logger.error(e, "Could not save the connections to {}", file);
        }
    }

    @Override
    public synchronized List<ConnectionDefinition> getDefinitions() {
        return new ArrayList<>(configs);
    }

    /**
     * A copy of the list holding the stored configs themselves.
     */
    public synchronized List<ConnectionConfig> getEditableList() {
        return new ArrayList<>(configs);
    }

    /**
     * The elements of the given list become the stored configs, and the file is written at once.
     */
    public synchronized void replaceAll(List connections) {
        configs.clear();
        configs.addAll(connections);
        save();
    }

    @Override
    public synchronized void updateIndex(Consumer<ConnectionIndex> change) {
        // The change works on the live list, so a change that throws keeps its edits in memory
        // even though save is then skipped.
        change.accept(new ConnectionIndex(configs));
        save();
    }
}
