/*
 * Lists the supported JDBC drivers with display name, driver class name, and whether the driver
 * ships with the application. Non-bundled drivers also carry a download page and an expected jar
 * name. Availability is decided in two ways: a bundled driver must be loadable by class name,
 * while any other driver must have files in the driver store.
 */
package app.veltavio;

import java.io.IOException;

import org.pmw.tinylog.Logger;

public enum DriverType {
    /**
     * Constructor order is display name, class name, bundled flag, download page, jar file name;
     * the download page comes before the jar name.
     */
    MYSQL_DRIVER("MariaDB JDBC Driver", "org.mariadb.jdbc.Driver", true, null, null),
    MSSQL_DRIVER("MSSQL JDBC Driver", "net.sourceforge.jtds.jdbc.Driver", true, null, null),
    ORACLE_DRIVER("Oracle JDBC Driver", "oracle.jdbc.OracleDriver", false, "http://www.oracle.com/technetwork/database/features/jdbc/", "ojdbc8.jar"),
    POSTGRE_DRIVER("PostgreSQL JDBC Driver", "org.postgresql.Driver", true, null, null);

    private final String displayName;
    private final String className;
    private final boolean isBundled;
    private final String jarFileName;
    private final String downloadPage;


    DriverType(String displayName, String className, boolean isBundled, String downloadPage, String jarFileName) {
        this.displayName = displayName;
        this.className = className;
        this.isBundled = isBundled;
        this.downloadPage = downloadPage;
        this.jarFileName = jarFileName;
    }

    public String getClassName() {
        return className;
    }

    public boolean isBundled() {
        return isBundled;
    }

    /**
     * Non-bundled drivers are checked through the application's driver store; an I/O error there
     * is logged and counted as unavailable. Bundled drivers are loaded with Class.forName, and any
     * Throwable, including linkage errors, means unavailable.
     */
    public boolean checkAvailable() {
        if (!isBundled) {
            try {
                return AppContext.getDriverStore().isInstalled(this);
            } catch (IOException e) {
                Logger.error(e);
            }
            return false;
        } else {
            try {
                Class.forName(className);
                return true;
            } catch (Throwable e) {
                return false;
            }
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDownloadPage() {
        return downloadPage;
    }

    public String getJarFileName() {
        return jarFileName;
    }
}
