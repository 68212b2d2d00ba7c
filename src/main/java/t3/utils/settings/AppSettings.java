package t3.utils.settings;

import org.joda.time.DateTimeZone;
import org.pmw.tinylog.Logger;

import app.utils.AppState;
import t3.utils.properties.PropertyStore;

/**
 * The program's settings, kept in the file "app.settings" of the data folder. A missing key gives
 * the default.
 */
public final class AppSettings {

    private static final int MAX_BYTES = 1048576;

    private static AppSettings instance;

    private final PropertyStore store;

    private AppSettings(PropertyStore store) {
        this.store = store;
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings(PropertyStore.open(MAX_BYTES, AppState.resolvePath("app.settings").toFile()));
        }
        return instance;
    }

    public boolean isShowKeyTypes() {
        return store.getBoolean("showKeyTypes", true);
    }

    public boolean isExpandRootOnLoad() {
        return store.getBoolean("expandRootOnLoad", true);
    }

    public boolean isChartsEnabled() {
        return store.getBoolean("chartsEnabled", true);
    }

    public void setChartsEnabled(boolean enabled) {
        store.setProperty("chartsEnabled", enabled);
        store.write();
    }

    /** The path set for a MongoDB tool (mongodump, mongorestore), or "" to look on the PATH. */
    public String getToolPath(String tool) {
        return store.getChild("tools").getProperty(tool, "");
    }

    public void setToolPath(String tool, String path) {
        store.getChild("tools").setProperty(tool, path);
        store.write();
    }

    /** How many documents a schema scan samples from a collection. */
    public int getSchemaScanSampleSize() {
        return store.getInteger("schemaScanSampleSize", 1000);
    }

    /** Dates are shown in this zone: UTC unless "timeZone" holds another zone id. */
    public DateTimeZone getTimeZone() {
        String id = store.getProperty("timeZone", null);
        if (id != null) {
            try {
                return DateTimeZone.forID(id);
            } catch (IllegalArgumentException e) {
                Logger.warn("Unknown time zone {} in the settings, using UTC", id);
            }
        }
        return DateTimeZone.UTC;
    }

    /** The button index kept for a question the user chose not to be asked again, or -1. */
    public int getRememberedAnswer(String questionKey) {
        return store.getChild("dontAsk").getInteger(questionKey, -1);
    }

    public void setRememberedAnswer(String questionKey, int answer) {
        store.getChild("dontAsk").setProperty(questionKey, answer);
        store.write();
    }
}
