/*
 * Represents one file of a mongodump-style directory tree as an import mapping. It records the
 * dump root, whether the file is gzip-compressed, and whether it is a metadata file rather than
 * BSON data. fromPath derives the database and collection names from the path and builds the unit.
 * When warnOnMismatch is set, the constructor logs a warning if the compression that FileUtils
 * detects disagrees with the declared flag.
 */
package app.utils.export;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.pmw.tinylog.Logger;

import app.utils.FileUtils;

public class DumpImportUnit extends ImportMapping {
    /**
     * Static switch shared by all instances; turning it off suppresses the constructor's
     * compression mismatch warning.
     */
    public static boolean warnOnMismatch = true;

    protected static final List<String> gzipSuffixes = Arrays.asList(".gz");
    protected static final List<String> metadataSuffixes = Arrays.asList(".metadata.json");
    protected static final List<String> bsonSuffixes = Arrays.asList(".bson");

    protected Path dumpRoot;
    public final boolean zipped;
    public final boolean hasMetadata;

    protected DumpImportUnit(Path dumpRoot, String databaseName, String collectionName, boolean zipped, boolean hasMetadata, Path path) {
        super(databaseName, collectionName, FileImportSource.fromPath(path));
        this.dumpRoot = dumpRoot;
        this.zipped = zipped;
        this.hasMetadata = hasMetadata;
        if (warnOnMismatch && FileUtils.isZipped(path) != zipped)
            Logger.warn("Compression of {0} is incompatible with its name extension (declared zip={1}", getSource(), zipped);
    }

    // Expects <dumpRoot>/<database>/<collection>.(metadata.json|bson)[.gz]
    static DumpImportUnit fromPath(Path path) throws IllegalArgumentException {
        // For /dump/shop/orders.metadata.json.gz, gzipSuffix is ".gz", baseName is
        // "orders.metadata.json", suffix is ".metadata.json", so hasMetadata is true,
        // collectionName is "orders" and databaseName is "shop". A path with a single element
        // makes getName(-1) throw.
        final String gzipSuffix = gzipSuffixes.stream().filter(suffix -> path.toString().endsWith(suffix)).findAny().orElse("");
        final boolean zipped = !gzipSuffix.isEmpty();
        final int nameCount = path.getNameCount();
        final String fileName = path.getName(nameCount - 1).toString();
        final String databaseName = path.getName(nameCount - 2).toString();
        final String baseName = fileName.substring(0, fileName.length() - gzipSuffix.length());
        String suffix = metadataSuffixes.stream().filter(baseName::endsWith).findAny().orElse("");
        final boolean hasMetadata = !suffix.isEmpty();
        // Metadata suffixes are tried first, and the BSON suffix only when none of them matches; a
        // name matching neither is rejected.
        if (suffix.isEmpty())
            suffix = bsonSuffixes.stream().filter(baseName::endsWith).findAny().orElse("");
        if (suffix.isEmpty())
            throw new IllegalArgumentException(path + " is unrelated to mongodump/mongorestore");
        final String collectionName = fileName.substring(0, baseName.length() - suffix.length());
        return new DumpImportUnit(path.getParent().getParent(), databaseName, collectionName, zipped, hasMetadata, path);
    }

    public Path getDatabasePath() {
        return Paths.get(dumpRoot.toString(), getDatabaseName()).normalize().toAbsolutePath();
    }

    @Override
    public boolean isZipped() {
        return zipped;
    }

    @Override
    public boolean equals(Object o) {
        // Equality ignores the dump root and the source path: two units are equal when their
        // classes are identical and their compression flag, metadata flag, database name and
        // collection name all agree.
        if (o == null || !o.getClass().equals(getClass()))
            return false;
        final DumpImportUnit other = (DumpImportUnit) o;
        return Objects.equals(zipped, other.zipped) &&
               Objects.equals(hasMetadata, other.hasMetadata) &&
               Objects.equals(getDatabaseName(), other.getDatabaseName()) &&
               Objects.equals(getCollectionName(), other.getCollectionName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(zipped, hasMetadata, getDatabaseName(), getCollectionName(), getClass());
    }
}
