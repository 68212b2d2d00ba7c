/*
 * Checks that connecting an Oracle profile through the SQL connection manager window fails at once
 * in an unlicensed edition. It also checks that, with a full licence, a missing Oracle driver
 * leads to the JDBC driver settings. The licence is switched through AppState's private static
 * field and put back in finally. The dialogs that the connect raises are answered by
 * SwtDriver.onShell handlers registered before the call.
 */
package t3.veltavio.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Path;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppState;
import app.veltavio.SqlFormat;
import t3.common.lic.LicenseType;
import t3.dataman.actions.ActionHost;
import t3.utils.connman.SqlConnectionStore;
import t3.utils.connman.ConnectionManager;
import t3.utils.connman.MongoClientBackend;

class SqlConnectionManagerWindowTest {

    @TempDir
    Path dir;

    @Test
    void oracleIsRefusedUnlicensedAndAMissingDriverOpensTheDriverDialog() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        SqlConnectionManagerWindow window = new SqlConnectionManagerWindow(shell, new SqlConnectionStore(dir.resolve("p.xml")));
        ConnectionProfileDto oracle = SqlTestHosts.profile(SqlFormat.ORACLE_12C);

        // Without a licence, connectProfile throws instead of opening any window.
        IllegalStateException refused = assertThrows(IllegalStateException.class, () -> window.connectProfile(oracle));
        assertTrue(refused.getMessage().startsWith("Connecting to Oracle Database is not available in this edition"));

        // Only a test may turn a licence on; with it, the missing Oracle driver is explained.
        Field license = AppState.class.getDeclaredField("license");
        license.setAccessible(true);
        // The value is kept so that finally can restore it and the licence change does not carry
        // into other tests in the same JVM.
        Object unlicensed = license.get(null);
        // A one-element array lets the handler lambda pass the page title out.
        String[] opened = new String[1];
        // The data directory points at the temporary folder before ActionHost is made.
        System.setProperty(AppState.DATA_DIR_PROPERTY, dir.toString());
        ActionHost host = new ActionHost(display, new ConnectionManager(new MongoClientBackend()));
        try {
            license.set(null, LicenseType.FULL);
            // Answers the question about the missing driver with "Configure", which opens the
            // preferences dialog.
            SwtDriver.onShell(display, "Configure JDBC Driver", question -> SwtDriver.press(question, "Configure"));
            SwtDriver.onShell(display, "Preferences", preferences -> {
                // The shell's data holds the PreferenceDialog, and the title of its selected page
                // shows which settings page was opened.
                opened[0] = ((PreferencePage)((PreferenceDialog)preferences.getData()).getSelectedPage()).getTitle();
                SwtDriver.press(preferences, "Cancel");
            });
            window.connectProfile(oracle);
            assertEquals("JDBC Drivers", opened[0]);
        } finally {
            license.set(null, unlicensed);
            host.getShell().dispose();
            shell.dispose();
        }
    }
}
