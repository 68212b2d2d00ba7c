/*
 * Scans one mongodump root folder two levels deep and returns import units in sorted path order.
 * The regular .bson and .bson.gz files of each subfolder become DumpImportUnits, and an oplog file
 * lying directly in the root becomes an OplogImportUnit. Any other root file is ignored.
 */
package app.utils.export;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Finds what a mongodump root folder holds: a unit per ROOT/DB/COLL.bson[.gz] file (the metadata
 * files belong to their .bson), and an oplog unit for ROOT/oplog.bson[.gz].
 */
public final class DumpFolderScanner {
    private DumpFolderScanner() {
    }

    public static Collection<DumpImportUnit> parse(String root) throws IOException {
        // Making the root absolute and normalized means every listed child, and every path handed
        // to a unit, is absolute too.
        Path rootPath = Paths.get(root).toAbsolutePath().normalize();
        List<DumpImportUnit> units = new ArrayList<>();
        List<Path> dbFolders;
        try (Stream<Path> children = Files.list(rootPath)) {
            // The listing is sorted and collected inside try-with-resources, so the directory
            // stream is closed before the loop, and the order of the units stays stable.
            dbFolders = children.sorted().collect(Collectors.toList());
        }
        for (Path child : dbFolders) {
            String name = child.getFileName().toString();
            if (Files.isDirectory(child)) {
                try (Stream<Path> files = Files.list(child)) {
                    for (Path file : files.sorted().collect(Collectors.toList())) {
                        String fileName = file.getFileName().toString();
                        // Only names ending in .bson or .bson.gz count, so other files in the
                        // folder, and folders nested deeper, do not become units of their own.
                        if (Files.isRegularFile(file) && (fileName.endsWith(".bson") || fileName.endsWith(".bson.gz"))) {
                            units.add(DumpImportUnit.fromPath(file));
                        }
                    }
                }
            } else if (name.equals("oplog.bson") || name.equals("oplog.bson.gz")) {
                units.add(new OplogImportUnit(rootPath, "", child));
            }
        }
        return units;
    }
}
