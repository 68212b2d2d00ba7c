/*
 * Stores one serialized DocsTableViewState per document root in a property store file resolved
 * through AppState. The file is opened when the single instance is created. load and save find the
 * key through the RootDocument in the table item's data. Without a RootDocument or without a key,
 * load returns null and save does nothing.
 */
package t3.utils.docsview;

import java.io.File;
import java.util.Optional;

import app.utils.AppState;
import t3.utils.docsview.tableview.TableItem;
import t3.utils.document.RootDocument;
import t3.utils.properties.PropertyStore;

public class DocsViewSettingsStore {

    private final PropertyStore settings = openSettings(AppState.resolvePath("docsview.settings").toFile());

    private static DocsViewSettingsStore instance;

    DocsViewSettingsStore() {}

    /** The one store of the program, opened on first use. */
    public static synchronized DocsViewSettingsStore getInstance() {
        if (instance == null) {
            instance = new DocsViewSettingsStore();
        }
        return instance;
    }

    private static PropertyStore openSettings(File settingsFile) {
        return PropertyStore.open(1048576, settingsFile);
    }

    /**
     * A key with no stored value also gives null, because mapping to a null property leaves the
     * Optional empty.
     */
    public DocsTableViewState load(TableItem root) {
        return documentKey(root)
            .map(rk -> settings.getProperty(rk, null))
            .map(serialized -> DocsTableViewState.deserialize(serialized))
            .orElse(null);
    }

    private Optional<String> documentKey(TableItem root) {
        Object data = root.getData();
        if (!(data instanceof RootDocument)) {
            return Optional.empty();
        }
        return ((RootDocument) data).getKey();
    }

    /**
     * Every save writes the whole store out straight away.
     */
    public void save(TableItem root, DocsTableViewState state) {
        documentKey(root).ifPresent(rk -> {
            settings.setProperty(rk, state.serialize());
            settings.write();
        });
    }
}
