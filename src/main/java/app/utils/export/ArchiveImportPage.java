/*
 * Wizard page for picking a mongodump archive file, with optional database and collection filters
 * that narrow what is restored. The filters start from the wizard's source database and
 * collection. addContent builds two checkbox-and-text pairs, and the two toggle listeners switch
 * them on and off; a field's enabled state decides whether its filter applies. saveInputs copies
 * the enabled texts into the filter fields and sets disabled ones to null, and getDumpUnit
 * packages those fields with the selected path into an ImportMapping. Validation checks the path,
 * the names, the namespace, and whether the restore tool accepts --gzip for a compressed archive.
 */
package app.utils.export;

import com.google.common.base.Strings;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.gui.wizard.PathSelectionPage;
import t3.utils.gui.wizard.PathValidator;
import app.utils.NameValidator;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * A wizard page to select the name of an archive file to import
 */
public class ArchiveImportPage extends PathSelectionPage {
    /**
     * Empty at construction when the wizard has no source name; after saveInputs, null when the
     * matching text field is disabled.
     */
    private String databaseFilter;
    private String collectionFilter;

    /**
     * Package-visible so the toggle listeners can enable and disable them. saveInputs and
     * validation read the enabled state of these fields, not the checkboxes.
     */
    Text databaseText;
    Text collectionText;
    final ImportWizard importWizard;

    protected ArchiveImportPage(ImportWizard importWizard) {
        super("Select Archive File to Import (mongorestore --archive)", importWizard.getPropertyStore());
        this.importWizard = importWizard;

        // nullToEmpty is needed because SWT Text.setText rejects null, and addContent later treats
        // an empty start value as filter off.
        databaseFilter = Strings.nullToEmpty(importWizard.sourceDatabase);
        collectionFilter = Strings.nullToEmpty(importWizard.sourceCollection);
    }

    @Override
    protected void addContent(Composite parent, LayoutBuilder layout) {
        super.addContent(parent, layout);

        Composite filterComp = new Composite(parent, SWT.NONE);
        filterComp.setLayout(LayoutBuilder.fillDefaults().margins(5, 5).numColumns(2).create());
        filterComp.setLayoutData(LayoutDataBuilder.fillDefaults().create());

        // Database and collection filters
        Button databaseCheckbox = new Button(filterComp, SWT.CHECK);
        databaseCheckbox.setText("Import data only for database ");

        databaseText = new Text(filterComp, SWT.BORDER | SWT.SINGLE);
        databaseText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        databaseText.setText(databaseFilter);

        Button collectionCheckbox = new Button(filterComp, SWT.CHECK);
        collectionCheckbox.setText("Import data only for collection ");

        collectionText = new Text(filterComp, SWT.BORDER | SWT.SINGLE);
        collectionText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        collectionText.setText(collectionFilter);

        databaseCheckbox.addSelectionListener(new DatabaseToggleListener(this, databaseCheckbox, collectionCheckbox));
        collectionCheckbox.addSelectionListener(new CollectionToggleListener(this, collectionCheckbox));

        // The initial state comes from the prefilled text. A non-empty database name turns the
        // database filter on, and the collection filter is on only if the database filter is on
        // and a collection name exists. For example, source database 'shop' with no collection
        // gives database on, and collection off but clickable.
        databaseText.setEnabled(!databaseText.getText().isEmpty());
        collectionText.setEnabled(databaseText.isEnabled() && !collectionText.getText().isEmpty());

        // The checkboxes are set from the text fields, so both start out keeping the rule that a
        // collection filter needs a database filter.
        databaseCheckbox.setSelection(databaseText.isEnabled());
        collectionCheckbox.setEnabled(databaseCheckbox.getSelection());
        collectionCheckbox.setSelection(collectionText.isEnabled());
    }

    @Override
    public boolean saveInputs() {
        // A disabled filter is stored as null, so getDumpUnit passes null for it even if the
        // hidden text still holds a name.
        databaseFilter = databaseText.isEnabled() ? databaseText.getText() : null;
        collectionFilter = collectionText.isEnabled() ? collectionText.getText() : null;
        return super.saveInputs();
    }

    @Override
    protected String openFileDialog() {
        try {
            FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
            dlg.setText("Select mongodump archive to import");

            // Extensions and names are parallel arrays, with entry i of one labelling entry i of
            // the other, so they must be edited together.
            dlg.setFilterExtensions(new String[] { "*.agz", "*.archive", "*"});
            dlg.setFilterNames(new String[] {
                    "GZipped Archive File (*.agz)",
                    "Archive File (*.archive)",
                    "All Files (*.*)"
            });
            return dlg.open();
        } catch (Throwable e) {
            // Any failure while opening the dialog is shown and logged, then null is returned, the
            // same value open gives on cancel.
            DialogUtils.showError(getShell(), "Execution Error", "Could not execute the operation. Please try again.", e);
            Logger.error(e, "Could not execute the operation. Please try again.");
            return null;
        }
    }

    @Override
    protected String getDialogMessage() {
        return "Select mongodump archive to import";
    }

    @Override
    protected String validateInput(String path) {
        return PathValidator.validatePath(path, false, true);
    }

    @Override
    public String getValidationError() {
        // The checks run in order and the first failure is returned: base path check, database
        // name, collection name, combined namespace, then compression support. An empty string
        // means the page is valid.
        String error = super.getValidationError();

        if (!Strings.isNullOrEmpty(error)) {
            return  error;
        }

        if (databaseText.isEnabled() && !NameValidator.isValidDatabaseName(databaseText.getText())) {
            return "Invalid database name";
        }

        if (collectionText.isEnabled() && !NameValidator.isValidCollectionName(collectionText.getText())) {
            return "Invalid collection name";
        }

        // Each name passing on its own does not settle the pair, so the combined namespace gets
        // its own check.
        if (collectionText.isEnabled() && !NameValidator.isValidNamespace(databaseText.getText(), collectionText.getText())) {
            return "Invalid collection namespace";
        }

        // isCompressed comes from the base page. restoreTool is loaded by the format page's
        // validation for BSON_ARCHIVE before this page is reached.
        if (isCompressed() && !importWizard.restoreTool.supportsOption("--gzip")) {
            return "The selected archive file is compressed but your mongorestore executable does not support  " +
                    "compression (the --gzip flag)";
        }

        return "";
    }

    public IWizardPage getPreviousPage() {
        return importWizard.selectFormatPage;
    }

    public IWizardPage getNextPage() {
        return importWizard.restoreOptionsPage;
    }

    /**
     * Reads the saved fields rather than the widgets, so it reflects the last saveInputs call.
     */
    public ImportMapping getDumpUnit() {
        return new ImportMapping(databaseFilter, collectionFilter, getSelectedSource());
    }
}
