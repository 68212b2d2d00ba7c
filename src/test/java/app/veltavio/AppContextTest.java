/*
 * Checks that a driver archive installed through AppContext makes a SQL dialect's driver
 * available, and that installing it again swaps the registered driver instead of adding a second
 * one. Each test first points the application's data folder at a JUnit temporary directory.
 * Afterwards it removes the Postgres driver and clears the property. The archive used is whatever
 * location the test classpath loaded org.postgresql.Driver from.
 */
package app.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppState;

class AppContextTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards.
     */
    @TempDir
    Path dataDir;

    @BeforeEach
    void pointDataFolder() {
        // This is set before the test body runs, so every AppContext call in the test sees the
        // temporary data folder.
        System.setProperty(AppState.DATA_DIR_PROPERTY, dataDir.toString());
    }

    @AfterEach
    void cleanUp() throws Exception {
        // DriverManager registrations are JVM-wide, so the Postgres driver registered by the test
        // would otherwise still be present in later tests.
        AppContext.removeDriver(DriverType.POSTGRE_DRIVER);
        System.clearProperty(AppState.DATA_DIR_PROPERTY);
    }

    /**
     * Keeps only the DelegatingDriver wrappers whose wrapped class name matches the type. The
     * result is empty when none is registered.
     */
    private static List<Driver> loaded(DriverType type) {
        return Collections.list(DriverManager.getDrivers()).stream()
                .filter(d -> d instanceof DelegatingDriver && ((DelegatingDriver) d).matchesClassName(type.getClassName()))
                .collect(Collectors.toList());
    }

    @Test
    void installedDriverJarBecomesAvailableAndIsLoadedOnce() throws Exception {
        Path jar = Paths.get(org.postgresql.Driver.class.getProtectionDomain().getCodeSource().getLocation().toURI());

        // Oracle is never bundled: only an installed archive makes it available.
        assertFalse(SqlFormat.ORACLE_12C.checkDriverAvailable());
        // Giving the Oracle type a Postgres archive makes installDriver throw, and the next line
        // shows Oracle is still unavailable after that failure.
        assertThrows(SQLException.class, () -> AppContext.installDriver(DriverType.ORACLE_DRIVER, jar));
        assertFalse(SqlFormat.ORACLE.checkDriverAvailable());
        // Storing the archive directly in the driver store, without going through installDriver,
        // is enough for the availability check to pass.
        AppContext.getDriverStore().install(DriverType.ORACLE_DRIVER, jar);
        assertTrue(SqlFormat.ORACLE.checkDriverAvailable());

        AppContext.installDriver(DriverType.POSTGRE_DRIVER, jar);
        Driver first = loaded(DriverType.POSTGRE_DRIVER).get(0);
        AppContext.installDriver(DriverType.POSTGRE_DRIVER, jar);
        List<Driver> now = loaded(DriverType.POSTGRE_DRIVER);
        // After two installs exactly one matching wrapper remains. It is a different instance from
        // the first, so the second install replaced the first.
        assertEquals(1, now.size());
        assertNotSame(first, now.get(0));
        assertTrue(now.get(0).acceptsURL("jdbc:postgresql://localhost/x"));
    }
}
