/*
 * Wizard page that picks a CSV file plus the database, collection and insertion mode it is
 * imported into. Target names start from the wizard's source names; when they are empty,
 * openFileDialog guesses them from the chosen file's name or parent folder. saveInputs copies
 * widget values into fields, which getDumpUnit packages as a TextImportUnit. getValidationError
 * checks the names and mode, then has the CSV options and preview pages read the file, so a file
 * those pages cannot read blocks this page. The CSV options object is built once from the page
 * settings and exposed to other pages.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.wizard.FileWizardPageBase;
import t3.utils.gui.wizard.PathValidator;
import app.utils.NameValidator;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

public class CsvImportPage extends FileWizardPageBase {
    /**
     * Built from this page's settings at construction and returned as is by getCsvOptions.
     */
    private final CsvOptions csvOptions;
    private String targetDatabase;
    private String targetCollection;
    private InsertionMode insertionMode;

    private Text targetDatabaseText;
    private Text targetCollectionText;
    private Combo insertionModeCombo;
    final ImportWizard importWizard;

    protected CsvImportPage(ImportWizard importWizard) {
        super("Select CSV file to import", importWizard.getPropertyStore());
        this.importWizard = importWizard;
        csvOptions = new CsvOptions(getSettings());

        targetDatabase = Strings.nullToEmpty(importWizard.sourceDatabase);
        targetCollection = Strings.nullToEmpty(importWizard.sourceCollection);
        // Default mode; its ordinal selects the initial combo entry in addContent.
        insertionMode = InsertionMode.OVERWRITE_EXISTING;
    }

    @Override
    protected void addContent(Composite parent, LayoutBuilder layout) {
        super.addContent(parent, layout);

        Composite sourceComposite = new Composite(parent, SWT.NONE);
        sourceComposite.setLayout(LayoutBuilder.fillDefaults().margins(5, 5).numColumns(2).create());
        sourceComposite.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        // Target database name
        Label label = new Label(sourceComposite, SWT.NONE);
        label.setText("Target database:");

        targetDatabaseText = new Text(sourceComposite, SWT.BORDER | SWT.SINGLE);
        targetDatabaseText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        targetDatabaseText.setText(targetDatabase);
        // Attaches an identifier string to the widget under a fixed key; nothing in this page
        // reads it back.
        targetDatabaseText.setData("@@_3T_COMPONENT_ID_@@", "IMPORT_CSV_TARGET_DB_TEXT");

        // Target collection name
        label = new Label(sourceComposite, SWT.NONE);
        label.setText("Target collection:");

        targetCollectionText = new Text(sourceComposite, SWT.BORDER | SWT.SINGLE);
        targetCollectionText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        targetCollectionText.setText(targetCollection);

        // Insertion mode
        label = new Label(sourceComposite, SWT.NONE);
        label.setText("Insertion mode:");

        insertionModeCombo = new Combo(sourceComposite, SWT.READ_ONLY);
        // Entries are added in enum declaration order, so each combo index equals the enum
        // ordinal. saveInputs relies on this to map the selection back to a mode.
        Stream.of(InsertionMode.values())
                .map(InsertionMode::toLongDescription)
                .forEach(insertionModeCombo::add);
        insertionModeCombo.select(insertionMode.ordinal());
    }

    @Override
    public boolean saveInputs() {
        targetDatabase = targetDatabaseText.getText();
        targetCollection = targetCollectionText.getText();

        try {
            // With nothing selected, getSelectionIndex returns -1, which throws here and leaves
            // the mode null; validation then asks the user to pick a mode.
            insertionMode = InsertionMode.values()[insertionModeCombo.getSelectionIndex()];
        } catch (IndexOutOfBoundsException e) {
            insertionMode = null;
        }

        return super.saveInputs();
    }

    @Override
    protected String openFileDialog() {
        try {
            FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
            dlg.setText("Select CSV file to import");

            dlg.setFilterExtensions(new String[] { "*.csv", "*"});
            dlg.setFilterNames(new String[] {
                    "CSV File (*.csv)",
                    "All Files (*.*)"
            });
            String path = dlg.open();

            if (path != null) {
                // The last path element becomes the title, with a .csv suffix stripped in any
                // letter case; for example, /data/shop/orders.csv gives 'orders'.
                Path p = Paths.get(path);
                String title = p.getName(p.getNameCount() - 1).toString();
                if (title.toLowerCase().endsWith(".csv")) {
                    title = title.substring(0, title.length() - 4);
                }

                // Split foo.bar into db foo and collection bar
                int dotIdx = title.indexOf('.');

                // Fields the user already filled are never overwritten. With no dot, or only a
                // leading one (dotIdx 0), the parent folder name becomes the database, so
                // /data/shop/orders.csv gives 'shop'. A file directly under the root leaves the
                // database empty.
                if (targetDatabaseText.getText().isEmpty()) {
                    if (dotIdx > 0) {
                        // File name contains at least one dot
                        targetDatabaseText.setText(title.substring(0, dotIdx));
                    } else if (p.getNameCount() > 1) {
                        // File has no dot in the name, but resides inside a directory, use its name
                        targetDatabaseText.setText(p.getName(p.getNameCount() - 2).toString());
                    }
                }

                if (targetCollectionText.getText().isEmpty()) {
                    // In 'shop.' the dot is the last character, so the whole title 'shop.' becomes
                    // the collection; '.hidden' (dotIdx 0) also uses the whole title.
                    if (dotIdx > 0 && (dotIdx + 1) < title.length()) {
                        // File name contains at least one dot and is longer than <name>.
                        targetCollectionText.setText(title.substring(dotIdx + 1, title.length()));
                    } else {
                        // File has no dot in the name or ends with <name>. , use the whole name
                        targetCollectionText.setText(title);
                    }
                }
            }

            // The path is returned whether or not any names were guessed; null means the dialog
            // was cancelled or failed.
            return path;
        } catch (Throwable e) {
            DialogUtils.showError(getShell(), "Execution Error", "Could not execute the operation. Please try again.", e);
            Logger.error(e, "Could not execute the operation. Please try again.");
            return null;
        }
    }

    @Override
    protected String getClipboardLabel() {
        return "Import CSV from Clipboard";
    }

    @Override
    protected String getDialogMessage() {
        return "Select CSV file to import";
    }

    @Override
    protected String validateInput(String path) {
        return PathValidator.validatePath(path, false, true);
    }

    @Override
    public String getValidationError() {
        // The checks run in order and the first failure is returned: base path check, required and
        // valid names, namespace, then mode. Reading the file comes last, so it only happens once
        // the form itself is valid.
        String error = super.getValidationError();
        if (!Strings.isNullOrEmpty(error)) {
            return  error;
        }
        if (targetDatabaseText.getText().isEmpty()) {
            return "A target database name is required for CSV import";
        }
        if (!NameValidator.isValidDatabaseName(targetDatabaseText.getText())) {
            return "Invalid target database name";
        }
        if (targetCollectionText.getText().isEmpty()) {
            return "A target collection name is required for CSV import";
        }
        if (!NameValidator.isValidCollectionName(targetCollectionText.getText())) {
            return "Invalid target collection name";
        }
        if (!NameValidator.isValidNamespace(targetDatabaseText.getText(), targetCollectionText.getText())) {
            return "Invalid target collection namespace";
        }
        // Checks the field set by saveInputs, not the combo itself.
        if (insertionMode == null) {
            return "Please select an insertion mode";
        }

        // Let the following pages read and check the selected file
        try {
            // Both pages read the file again on every validation call, and an IOException message
            // from either one becomes this page's error.
            importWizard.csvOptionsPage.readFileHeaders(getSelectedPath());
            importWizard.csvPreviewPage.loadPreview(getSelectedPath());
        } catch (IOException e) {
            Logger.debug(e);
            return e.getMessage();
        }

        return "";
    }

    public IWizardPage getPreviousPage() {
        return importWizard.selectFormatPage;
    }

    public IWizardPage getNextPage() {
        return importWizard.csvOptionsPage;
    }

    /**
     * Built from the saved fields, so values typed after the last saveInputs are not included.
     */
    public TextImportUnit getDumpUnit() {
        return new TextImportUnit(targetDatabase, targetCollection, getSelectedPath(), insertionMode);
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }
}
