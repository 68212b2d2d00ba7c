/*
 * Wraps a file system path as a data source for either direction of transfer; two instances are
 * equal when their paths are equal, and names and summaries come from the path.
 */
package app.utils.export;

import java.nio.file.Path;
import java.util.Objects;

/**
 * A file or folder: the source of an import or the target of an export.
 */
public class FileImportSource implements DataSource {
    private final Path path;

    private FileImportSource(Path path) {
        this.path = path;
    }

    public static FileImportSource fromPath(Path path) {
        return new FileImportSource(path);
    }

    public Path getPath() {
        return path;
    }

    @Override
    public String getName() {
        // String.valueOf turns a missing file name, as for a root path, into the text "null"
        // instead of failing.
        return String.valueOf(path.getFileName());
    }

    @Override
    public void generateImportSummary(StringBuilder summary) {
        summary.append(path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FileImportSource && Objects.equals(path, ((FileImportSource) o).path);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(path);
    }

    @Override
    public String toString() {
        return String.valueOf(path);
    }
}
