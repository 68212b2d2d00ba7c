package t3.utils.gui.dialogs.preferences;

/**
 * The pages the preferences dialog can be opened at.
 */
public enum PreferencesPage {
    GENERAL,
    MONGODB_TOOLS,
    JDBC_DRIVERS
}
