/*
 * Page with two JSON layout choices, remembered in the wizard's page settings. The choices are
 * read from settings when the page is made, shown in the boxes when the page is built, and written
 * back to fields and settings by saveInputs. getJsonOptions builds options for the wizard's
 * current format from these fields. The page after this one depends on the scope: the file target
 * for a single collection, the folder options otherwise.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.formatoptions.JsonOptions;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * JSON options: all documents as one array, or commas between the documents.
 */
class JsonOptionsPage extends BaseWizardPage {
    final ExportWizard wizard;
    private Button arrayButton;
    private Button commaButton;
    boolean exportAsArray;
    boolean commaBetweenDocuments;

    JsonOptionsPage(ExportWizard wizard) {
        super("Choose JSON Options", wizard.getPageContext());
        this.wizard = wizard;
        // Both choices default to false the first time, when no setting is stored yet.
        exportAsArray = getSettings().getBoolean("JsonOptions.exportAsArray", false);
        commaBetweenDocuments = getSettings().getBoolean("JsonOptions.commaBetweenDocuments", false);
    }

    @Override
    protected void createContent(Composite parent) {
        arrayButton = new Button(parent, SWT.CHECK);
        arrayButton.setText("Export as a JSON array: [ {...}, {...} ]");
        arrayButton.setSelection(exportAsArray);
        commaButton = new Button(parent, SWT.CHECK);
        commaButton.setText("Put commas between documents");
        commaButton.setSelection(commaBetweenDocuments);
    }

    @Override
    public boolean saveInputs() {
        // getJsonOptions reads the fields, not the boxes, so changes made on this page reach the
        // export only after this runs.
        exportAsArray = arrayButton.getSelection();
        commaBetweenDocuments = commaButton.getSelection();
        getSettings().setProperty("JsonOptions.exportAsArray", exportAsArray);
        getSettings().setProperty("JsonOptions.commaBetweenDocuments", commaBetweenDocuments);
        return true;
    }

    JsonOptions getJsonOptions() {
        JsonOptions options = new JsonOptions(wizard.getExportFormat());
        options.exportAsArray = exportAsArray;
        options.commaBetweenDocuments = commaBetweenDocuments;
        return options;
    }

    @Override
    public IWizardPage getNextPage() {
        // The next page depends on the scope chosen earlier in the wizard.
        return wizard.getExportScope().isSingleCollection ? wizard.jsonTargetPage : wizard.jsonFolderPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        // Going back always leads to the format page, whatever page came before.
        return wizard.formatPage;
    }
}
