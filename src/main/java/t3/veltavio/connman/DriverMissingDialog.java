/*
 * Tells the user that the JDBC driver for a SQL format is missing and offers to open the JDBC
 * driver preferences page. The message names the database and driver and explains that the driver
 * must be downloaded separately. Nothing happens unless the user picks Configure.
 */
package t3.veltavio.connman;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.dataman.actions.ActionHost;
import app.veltavio.SqlFormat;
import app.utils.AppState;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.dialogs.preferences.PreferencesPage;

public class DriverMissingDialog
{
    public static void show( final ActionHost actionHost, final SqlFormat sqlFormat )
    {
        // This shell is used when opening preferences; the question dialog fetches the host's
        // shell again.
        Shell shell = actionHost.getShell();
        String displayName;

        // Both Oracle formats show one shared product name; every other format uses its own
        // display name.
        switch ( sqlFormat )
        {
            case ORACLE:
            case ORACLE_12C:
                displayName = "Oracle Database";
                break;
            default:
                displayName = sqlFormat.getDisplayName();
                break;
        }

        // The driver name comes from the format's driver type, not from the format itself.
        String driverName = sqlFormat.getDriverType().getDisplayName();

        String message = "Is this your first time connecting to " + displayName + " from " + AppState.getName() + "?\n\n"
            + "The required driver for this database, " + driverName + ", is missing.\n\n"
            + "According to vendor policy, this driver cannot be bundled with " + AppState.getName() + " and must be downloaded separately."
            + "\n\n"
            + "Please select 'Configure' below and provide a path to the driver.";

        // showQuestion returns the index of the chosen button; only 0 ("Configure", also the
        // default button) opens preferences, so Cancel and any other result leave the dialog
        // without action.
        if ( DialogUtils.showQuestion( actionHost.getShell(), "Configure JDBC Driver", message, MessageDialog.QUESTION,
                                       new String[] {"Configure", "Cancel"}, 0 ) == 0 )
        {
            actionHost.showPreferences( shell, PreferencesPage.JDBC_DRIVERS );
        }
    }
}
