/*
 * Lists every mongodump option in the export wizard as a check button labelled with its option
 * name. Navigation depends on the chosen format: BSON_ARCHIVE goes on to the archive target page,
 * any other format to the folder page, and Back always returns to the format page.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.wizard.BaseWizardPage;

/**
 * The mongodump options, a checkbox each; options the tool lacks are disabled.
 */
class BsonOptionsPage extends BaseWizardPage {
    final ExportWizard wizard;

    BsonOptionsPage(ExportWizard wizard) {
        super("Choose mongodump Options", wizard.getPageContext());
        this.wizard = wizard;
    }

    @Override
    protected void createContent(Composite parent) {
        for (ExportOptionBase option : wizard.commandOptions.values()) {
            Button button = new Button(parent, SWT.CHECK);
            button.setText(option.getLabel() + "  (" + option.getOption().getName() + ")");
            // An option that is not supported stays visible but disabled, still showing its stored
            // selection.
            button.setEnabled(option.isSupported());
            button.setSelection(option.getSelected());
            // The option object is updated only when the user clicks the button.
            button.addListener(SWT.Selection, e -> option.setSelected(button.getSelection()));
        }
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.getExportFormat() == DataFormat.BSON_ARCHIVE ? wizard.archiveTargetPage : wizard.bsonFolderPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.formatPage;
    }
}
