/*
 * Reuses the CSV target page for SQL output; only the title, the save dialog and the previous page
 * differ.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * The target of a SQL export: a file, or the clipboard.
 */
class SqlTargetPage extends CsvTargetPage {

    SqlTargetPage(ExportWizard wizard) {
        super(wizard);
        setTitle("Export Target SQL");
    }

    @Override
    protected String openFileDialog() {
        FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
        dialog.setText("Select SQL target file");
        dialog.setOverwrite(true);
        dialog.setFilterExtensions(new String[] { "*.sql", "*" });
        // The suggested file name is the SQL table name plus ".sql", for example "orders.sql" for
        // the table orders.
        dialog.setFileName(wizard.sqlOptionsPage.getColumnSelection().tableName + ".sql");
        return dialog.open();
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.sqlMappingPage;
    }
}
