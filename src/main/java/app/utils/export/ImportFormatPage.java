/*
 * Wizard page listing the import formats; it records the chosen format on the wizard and moves on
 * to the page the wizard maps to that format. The BSON formats lazily fetch the restore tool from
 * the wizard's supplier and require one. The SQL format requires a feature check and throws
 * PageValidationException when that check fails. An archive also needs a restore tool that accepts
 * --archive.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;

import app.utils.ActivationFeature;
import app.utils.AppState;
import t3.utils.gui.wizard.ExportWizardPageBase;
import t3.utils.gui.wizard.PageValidationException;

/**
 * A wizard page to select the format to import
 */
public class ImportFormatPage extends ExportWizardPageBase {
    final ImportWizard importWizard;

    public ImportFormatPage(ImportWizard importWizard) {
        super("Choose Import Format", importWizard.getPropertyStore(), importWizard.formatChoices, 70, 15);
        this.importWizard = importWizard;
    }

    @Override
    protected void setValue(Object value) { setSelectedFormat((DataFormat) value); }

    @Override
    protected Object getValue() { return getFormat(); }

    protected void setSelectedFormat(DataFormat format) {
        super.setValue(format);
        // The wizard field is the stored choice, and both getValue and getNextPage read it back
        // from there.
        importWizard.format = format;
    }

    @Override
    public String getValidationError() throws PageValidationException {
        switch (importWizard.format) {
        // mongodump-based formats
        case BSON_ARCHIVE:
        case BSON_FOLDER:
            if (importWizard.restoreTool == null) {
                // Fetched on first need and cached on the wizard; if the supplier returns null, it
                // is asked again on the next validation.
                importWizard.restoreTool = importWizard.restoreToolSupplier.get();
            }
            if (importWizard.restoreTool == null) {
                return "A 'mongorestore' executable is required. " +
                        "Please configure the settings in Edit -> Preferences... window.";
            }
            break;

        case SQL_LIVE_TABLE:
            if (!AppState.checkFeature(getShell(), ActivationFeature.SQL_IMPORT)) {
                throw new PageValidationException(this);
            }
            break;

        default:
            break;
        }

        // Only BSON_ARCHIVE gets this far with the condition true, and only after the null check
        // above, so restoreTool is set when supportsOption runs.
        if (importWizard.format.equals(DataFormat.BSON_ARCHIVE) && !importWizard.restoreTool.supportsOption("--archive")) {
            return "The current version of 'mongorestore' does not support import from a mongodump archive";
        }

        return "";
    }

    protected DataFormat getFormat() {
        return importWizard.format;
    }

    public IWizardPage getNextPage() {
        return importWizard.pagesByFormat.get(importWizard.format);
    }

    public IWizardPage getPreviousPage() {
        return null;
    }
}
