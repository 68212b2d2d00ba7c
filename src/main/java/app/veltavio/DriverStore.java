/*
 * Keeps installed JDBC driver archives on disk, one subdirectory per driver type under a root
 * directory. Installing replaces that subdirectory's contents, and listing reads them back. A
 * driver counts as installed when its directory holds at least one entry.
 */
package app.veltavio;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;

class DriverStore {

    private final Path rootDir;

    public DriverStore(Path rootDir) {
        this.rootDir = rootDir;
    }

    /**
     * Deletes the whole driver directory first, so after an install it holds only this archive and
     * no older jars.
     */
    public void install(DriverType type, Path archive) throws IOException {
        Path driverDir = resolveDriverDir(type);
        FileUtils.deleteDirectory(driverDir.toFile());
        Files.createDirectories(driverDir);
        FileUtils.copyFileToDirectory(archive.toFile(), driverDir.toFile());
    }

    public List<Path> list(DriverType type) throws IOException {
        Path driverDir = resolveDriverDir(type);
        if (!Files.exists(driverDir)) {
            return Collections.emptyList();
        }

        // Files.list wraps I/O errors raised during iteration in UncheckedIOException, so the
        // cause is rethrown to keep this method's checked IOException contract.
        try (Stream<Path> pathStream = Files.list(driverDir)) {
            return pathStream.collect(Collectors.toList());
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * True if the directory has any entry at all, whatever its name or kind, and false if the
     * directory is missing.
     */
    public boolean isInstalled(DriverType type) throws IOException {
        return !list(type).isEmpty();
    }

    /**
     * Empties the directory but keeps it, whereas clearAll removes the root and every driver
     * directory under it.
     */
    public void clean(DriverType type) throws IOException {
        Path driverDir = resolveDriverDir(type);
        if (Files.exists(driverDir)) {
            FileUtils.cleanDirectory(driverDir.toFile());
        }
    }

    public void clearAll() throws IOException {
        FileUtils.deleteDirectory(rootDir.toFile());
    }

    /**
     * Each supported type maps to a fixed subdirectory name, for example POSTGRE_DRIVER to
     * rootDir/postgres. Any other constant makes the switch throw UnsupportedOperationException.
     */
    private Path resolveDriverDir(DriverType type) {
        final String dir;
        switch (type) {
            case MSSQL_DRIVER:
                dir = "mssql";
                break;
            case MYSQL_DRIVER:
                dir = "mysql";
                break;
            case ORACLE_DRIVER:
                dir = "oracle";
                break;
            case POSTGRE_DRIVER:
                dir = "postgres";
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return rootDir.resolve(dir);
    }

}
