/*
 * Wizard page for choosing a mongodump root folder, which validateInput scans into DumpImportUnits
 * and checks. Each validation clears directoryEntries and refills it with DumpFolderScanner. It
 * then requires at least one entry, all with the same isZipped value, and records that value as
 * the compressed flag, which isCompressed returns. A compressed dump also needs a restore tool
 * that accepts --gzip.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.wizard.PathSelectionPage;

/**
 * A wizard page to select a root mongodump folder to import
 */
public class MongodumpFolderPage extends PathSelectionPage {
    /**
     * Refilled on each validateInput call; after a failed later check it can still hold entries
     * from the rejected folder.
     */
    final List<DumpImportUnit> directoryEntries = new ArrayList<>();
    protected boolean compressed;
    final ImportWizard importWizard;

    protected MongodumpFolderPage(ImportWizard importWizard) {
        super("Select mongodump Folder", importWizard.getPropertyStore());
        this.importWizard = importWizard;
    }

    @Override
    protected String validateInput(String path) {
        // Cleared first so entries from an earlier path do not survive into a new validation.
        directoryEntries.clear();

        path = Strings.nullToEmpty(path).trim();
        if (path.isEmpty()) {
            return "Please select a directory";
        }
        // The path is made absolute and normalised for the existence checks and messages, while
        // the scanner receives the trimmed input string.
        Path fullPath = Paths.get(new File(path).getAbsolutePath()).normalize();
        File f = fullPath.toFile();
        // The checks go from missing to unreadable to not a directory, so the message names the
        // first problem found.
        if (!f.exists()) {
            return "Directory does not exist: " + fullPath;
        } else if (!f.canRead()) {
            return "You don't have read permission for " + fullPath;
        } else if (!f.isDirectory()) {
            return "The selected path already exists and is not a directory.";
        }

        try {
            directoryEntries.addAll(DumpFolderScanner.parse(path));
        } catch (IOException e) {
            return "Error reading directory: " + e.getMessage();
        }

        if (directoryEntries.isEmpty()) {
            return "The selected folder does not seem to contain any mongodump exported data.\n\n" +
                    "mongodump folders have the following structure:\n\n" +
                    "|___ mongodump_root_folder\n" +
                    "       |\n" +
                    "       |___ first_database\n" +
                    "       |      |___ one_collection.bson\n" +
                    "       |      |___ one_collection.metadata.json\n" +
                    "       |\n" +
                    "       |___ second_database (optional)\n" +
                    "       |      |___ another_collection.bson\n" +
                    "       |      |___ another_collection.metadata.json\n" +
                    "       |\n" +
                    "       |___ oplog.bson (optional)\n\n" +
                    "Please select a mongodump root folder.";
        }

        // Only compressed or only uncompressed files are allowed
        List<Boolean> compressedOptions = directoryEntries.stream()
                .map(DumpImportUnit::isZipped)
                .distinct()
                .collect(Collectors.toList());
        // The list cannot be empty here because that case returned above. A size of 2 means the
        // units disagree on isZipped.
        if (compressedOptions.size() != 1) {
            return "The selected directory contains both compressed and uncompressed data.";
        }

        // The isZipped value shared by all units becomes the compressed flag. It keeps its
        // previous value when validation returns before this line.
        compressed = compressedOptions.get(0);
        // restoreTool here is the one the format page loaded during its BSON validation.
        if (compressed && !importWizard.restoreTool.supportsOption("--gzip")) {
            return "The selected directory has compressed data but your mongorestore executable does not support " +
                    "compression (the --gzip flag)";
        }

        return "";
    }

    @Override
    protected String openFileDialog() {
        try {
            DirectoryDialog dlg = new DirectoryDialog(getShell());
            dlg.setText("Select mongodump Folder");
            return dlg.open();
        } catch (Throwable e) {
            DialogUtils.showError(getShell(), "Execution Error", "Could not execute the operation. Please try again.", e);
            Logger.error(e, "Could not execute the operation. Please try again.");
            return null;
        }
    }

    @Override
    protected String getDialogMessage() {
        return "Select mongodump Folder";
    }

    public IWizardPage getPreviousPage() {
        return importWizard.selectFormatPage;
    }

    public IWizardPage getNextPage() {
        return importWizard.collectionSelectionPage;
    }

    /**
     * Returns the flag from the last validation that passed the mixed-compression check; it starts
     * as false.
     */
    @Override
    public boolean isCompressed() {
        return compressed;
    }
}
