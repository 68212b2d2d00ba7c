package t3.utils.gui.wizard;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import app.utils.FileUtils;

/**
 * Checks of the paths typed into wizard pages.
 */
public final class PathValidator {

    private PathValidator() {
    }

    /**
     * Why path can't be used as a file, or "" when it can: it must name a file (not a folder), be
     * readable when read, writable or creatable when written, and exist when mustExist is set.
     */
    public static String validatePath(String path, boolean forWrite, boolean mustExist) {
        if (path == null || path.trim().isEmpty()) {
            return "Please select a file";
        }
        final Path fullPath;
        try {
            fullPath = Paths.get(new File(path.trim()).getAbsolutePath()).normalize();
        } catch (InvalidPathException e) {
            return "Invalid file name: " + e.getMessage();
        }
        File file = fullPath.toFile();
        if (file.isDirectory()) {
            return "The selected path is a directory: " + fullPath;
        }
        if (!file.exists()) {
            if (mustExist) {
                return "File does not exist: " + fullPath;
            }
        } else if (!forWrite && !file.canRead()) {
            return "You don't have read permission for " + fullPath;
        }
        if (forWrite && !FileUtils.isWritable(file)) {
            return "You don't have write/create permission for '" + fullPath + "'.";
        }
        return "";
    }
}
