/*
 * Wizard page that collects JSON sources, either files or clipboard text, as TextImportUnits in a
 * list shown by an ImportUnitTable. Toolbar listeners call addSourceFiles, removeSelectedSources
 * and addFromClipboard; each changes dumpUnits and then refreshes the table, which is built over
 * that same list. Only checked units count as selected. Validation needs at least one selected
 * unit, requires target names on each, then applies the wizard's name checks. The validate-JSON
 * flag is passed to new file units and pushed to existing units by its checkbox listener.
 */
package app.utils.export;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.CheckState;
import app.utils.NameValidator;
import app.utils.OptionalUtils;
import app.utils.FormatUtils;
import t3.utils.gui.ImageLoader;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.swt.SwtUtils;

/**
 * A wizard page to select the name of one or more JSON files to import
 */
public class JsonFilesPage extends BaseWizardPage {
    // Stores all import units, checked or not
    protected final List<TextImportUnit> dumpUnits = new ArrayList<>();

    // A UI representation of dump units
    protected ImportUnitTable dumpTable;
    /**
     * Package-visible so ValidateJsonListener can update it; each new file unit takes its current
     * value.
     */
    protected boolean validateJson = false;
    final ImportWizard importWizard;

    protected JsonFilesPage(ImportWizard importWizard) {
        super("Select JSON Files to Import", importWizard.getPropertyStore());
        this.importWizard = importWizard;
    }

    @Override
    protected void createContent(Composite parent) {
        createToolbar(parent);
        createTable(parent);
        createValidateOption(parent);
    }

    protected void createValidateOption(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        composite.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());

        Button validateCheckbox = new Button(composite, SWT.CHECK);
        validateCheckbox.setText("&Validate JSON before import");
        validateCheckbox.addSelectionListener(new ValidateJsonListener(this, validateCheckbox));
        validateCheckbox.setSelection(validateJson);

        SwtUtils.addHelpIcon(composite, "Check if a file contains valid JSON data before importing. This " +
                "will slow down the import as the file is scanned twice." +
                "\n\nClipboard data will NOT be validated before import.");
    }

    protected void createToolbar(Composite parent) {
        ToolBar toolBar = new ToolBar(parent, SWT.FLAT);
        toolBar.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());

        ToolItem openBtn = new ToolItem(toolBar, SWT.PUSH);
        openBtn.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/plus.png"));
        openBtn.setToolTipText("Add Source Files...");
        openBtn.addSelectionListener(new AddSourceFilesListener(this));

        ToolItem removeBtn = new ToolItem(toolBar, SWT.PUSH);
        removeBtn.setImage(ImageLoader.getImage("/t3/utils/fi/16x16/minus.png"));
        removeBtn.setToolTipText("Remove Selected JSON Sources");
        removeBtn.addSelectionListener(new RemoveSourcesListener(this));

        new ToolItem(toolBar, SWT.SEPARATOR | SWT.VERTICAL);

        ToolItem copyBtn = new ToolItem(toolBar, SWT.PUSH);
        copyBtn.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/copy.png"));
        copyBtn.setToolTipText("Get JSON from Clipboard");
        copyBtn.addSelectionListener(new ClipboardSourceListener(this));
    }

    protected void createTable(Composite parent) {
        // The table gets the same list that the add and remove methods change, so each change must
        // be followed by refresh.
        dumpTable = new ImportUnitTable(parent, SWT.NONE, dumpUnits);
        dumpTable.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    }

    final void addSourceFiles() {
        try {
            // Choose source files
            FileDialog dlg = new FileDialog(getShell(), SWT.OPEN | SWT.MULTI);
            dlg.setText("Select Source File");
            dlg.setOverwrite(true);

            dlg.setFilterExtensions(new String[] { "*.json", "*.js", "*"});
            dlg.setFilterNames(new String[] {
                    "JSON Text File (*.json)",
                    "JS File (*.js)",
                    "All Files (*.*)"
            });
            String path = dlg.open();
            // open returns a single path, or null on cancel, so the full multi-file selection is
            // read from the dialog through SwtUtils.
            if (path == null) {
                return;
            }

            addSourceFiles(SwtUtils.getSelectedFiles(dlg));
        } catch (Throwable e) {
            // Errors are reported in an error dialog; nothing is logged here.
            DialogUtils.showError(getShell(), "Execution Error", "Could not execute the operation. Please try again.", e);
        }
    }

    /**
     * Adds a unit per file, its target guessed from the file's folder and name.
     */
    final void addSourceFiles(List<File> files) {
            // Create import units
            List<TextImportUnit> created = new ArrayList<>(files.size());

            // Each file becomes one new unit, even if the same file was already added.
            for (File f : files) {
                // Guess target database name and collection name from file name
                Path p = f.toPath().normalize();

                // The parent folder becomes the database only when the normalised path has more
                // than two elements. For example, /data/shop/orders.json gives 'shop', but
                // /shop/orders.json gives an empty name.
                String db = p.getNameCount() > 2 ? p.getName(p.getNameCount() - 2).toString() : "";
                // A source name set on the wizard overrides the guess for every file. Invalid
                // names, whether guessed or given, become empty, so validation asks the user to
                // fill them in.
                if (importWizard.sourceDatabase != null) {
                    db = importWizard.sourceDatabase;
                }
                if (!NameValidator.isValidDatabaseName(db)) {
                    db = "";
                }

                String col = p.getName(p.getNameCount() - 1).toString();
                // Only a lower-case .json suffix is stripped, so 'orders.JSON' and 'orders.js'
                // stay whole.
                if (col.endsWith(".json")) {
                    col = col.substring(0, col.length() - 5);
                }
                if (importWizard.sourceCollection != null) {
                    col = importWizard.sourceCollection;
                }
                if (!NameValidator.isValidCollectionName(col)) {
                    col = "";
                }

                created.add(new TextImportUnit(db, col, p, validateJson));
            }

            // Add new dump units to table
            dumpUnits.addAll(created);
            // After the refresh, rows whose unit is in created are selected, which highlights the
            // newly added files.
            dumpTable.refresh();

            // Select all created items
            dumpTable.selectItems(created::contains);
    }

    final void addFromClipboard() {
        // Clipboard units take the wizard's source names through FormatUtils.asString and the
        // overwrite insertion mode; unlike added files, they are not selected afterwards.
        dumpUnits.add(new TextImportUnit(FormatUtils.asString(importWizard.sourceDatabase),
                FormatUtils.asString(importWizard.sourceCollection),
                ClipboardHelper.readClipboard(getShell().getDisplay()), InsertionMode.OVERWRITE_EXISTING));
        dumpTable.refresh();
    }

    final void removeSelectedSources() {
        List<Integer> indexes = dumpTable.getSelectedIndices();
        if (!indexes.isEmpty()) {
            // Indices are removed from highest to lowest so that earlier removals do not shift the
            // positions still to be removed; removing 1 and 3 from five units deletes 3 first,
            // then 1. intValue makes the call remove(int), which removes by position rather than
            // by object.
            Collections.sort(indexes, Collections.reverseOrder());
            indexes.forEach(idx -> {
                dumpUnits.remove(idx.intValue());
            });
            dumpTable.refresh();
        }
    }

    @Override
    public String getValidationError() {
        // Each check rebuilds the selected list. The first failing check's message is returned,
        // and an empty string means the page is valid.
        if (!getSelectedDumpUnits().stream().findAny().isPresent()) {
            return "Please select a JSON file to import";
        }

        if (getSelectedDumpUnits().stream()
                .anyMatch(u -> u.getTargetDatabaseName().isEmpty() || u.getTargetCollectionName().isEmpty())) {
            return "You must specify a target database/collection for all imports";
        }

        // The first message from the wizard's target-name checks is returned; if there is none,
        // the page is valid.
        return (String) OptionalUtils.firstPresent(
                importWizard.validateTargetNames(getSelectedDumpUnits()))
            .orElse("");
    }

    public IWizardPage getNextPage() {
        return importWizard.previewPage;
    }

    public IWizardPage getPreviousPage() {
        return importWizard.selectFormatPage;
    }

    @Override
    public boolean saveInputs() {
        return super.saveInputs();
    }

    /**
     * Only units whose check state equals CheckState.TRUE are included; any other state is left
     * out.
     */
    public List<TextImportUnit> getSelectedDumpUnits() {
        return dumpUnits.stream()
                .filter(u -> u.getCheckState().equals(CheckState.TRUE))
                .collect(Collectors.toList());
    }
}
