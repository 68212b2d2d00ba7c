package app.veltavio;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import app.utils.AppState;

/**
 * Program-wide SQL state: the store of driver archives under the data folder, and the drivers
 * loaded from it. A loaded driver lives in its own class loader and is registered with
 * DriverManager through a DelegatingDriver, because DriverManager only hands out drivers that the
 * caller's class loader can see.
 */
public final class AppContext {

    private static final Map<DriverType, URLClassLoader> loaders = new EnumMap<>(DriverType.class);

    private AppContext() {
    }

    /**
     * The store lies in the data folder's "drivers" directory, looked up on every call.
     */
    public static DriverStore getDriverStore() {
        return new DriverStore(AppState.resolvePath("drivers"));
    }

    /**
     * Copies the archive into the store and registers its driver in place of an earlier one. An
     * archive without the driver class is removed again and the error is thrown.
     */
    public static void installDriver(DriverType type, Path archive) throws IOException, SQLException {
        getDriverStore().install(type, archive);
        try {
            registerDriver(type);
        } catch (SQLException | IOException e) {
            getDriverStore().clean(type);
            throw e;
        }
    }

    public static void removeDriver(DriverType type) throws IOException, SQLException {
        deregisterDriver(type);
        getDriverStore().clean(type);
    }

    /**
     * Makes sure a driver that is not bundled is registered when its archive is installed. Bundled
     * drivers are found by DriverManager on the class path.
     */
    public static synchronized void loadDriver(DriverType type) throws IOException, SQLException {
        if (!type.isBundled() && !loaders.containsKey(type) && getDriverStore().isInstalled(type)) {
            registerDriver(type);
        }
    }

    static synchronized void registerDriver(DriverType type) throws IOException, SQLException {
        deregisterDriver(type);
        List<Path> files = getDriverStore().list(type);
        URL[] urls = new URL[files.size()];
        for (int i = 0; i < urls.length; i++) {
            urls[i] = toUrl(files.get(i));
        }
        // The platform loader as parent keeps the driver apart from the classes on the class path.
        URLClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
        try {
            Driver driver = (Driver) Class.forName(type.getClassName(), true, loader).getDeclaredConstructor().newInstance();
            DriverManager.registerDriver(new DelegatingDriver(driver));
            loaders.put(type, loader);
            Logger.info("Registered {} from {}", type.getDisplayName(), files);
        } catch (ReflectiveOperationException | LinkageError | ClassCastException e) {
            loader.close();
            throw new SQLException("No " + type.getClassName() + " found in " + files, e);
        }
    }

    static synchronized void deregisterDriver(DriverType type) throws SQLException {
        for (Driver driver : Collections.list(DriverManager.getDrivers())) {
            if (driver instanceof DelegatingDriver && ((DelegatingDriver) driver).matchesClassName(type.getClassName())) {
                DriverManager.deregisterDriver(driver);
            }
        }
        URLClassLoader loader = loaders.remove(type);
        if (loader != null) {
            try {
                loader.close();
            } catch (IOException e) {
                Logger.warn(e);
            }
        }
    }

    private static URL toUrl(Path file) throws MalformedURLException {
        return file.toUri().toURL();
    }
}
