/*
 * Wizard page for choosing where a CSV export goes: either a file picked through a save dialog or
 * the clipboard. The constructor derives a display name from the selected namespaces, and that
 * name is used both for the proposed file name and in the page message. Once the base page
 * validates, the choice is written to the wizard as a clipboard target or a file path. Back leads
 * to the schema scan page and forward to the summary.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

import t3.utils.gui.wizard.PathValidator;
import t3.utils.gui.wizard.FileWizardPageBase;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.layout.LayoutBuilder;

class CsvTargetPage extends FileWizardPageBase
{
    final ExportWizard wizard;
    /**
     * For one namespace such as ("shop", "orders") this is "shop.orders"; with zero or several
     * namespaces it is "documents".
     */
    private final String exportName;

    protected CsvTargetPage(ExportWizard wizard)
    {
	super("Export Target CSV", wizard.getPageContext());
	this.wizard = wizard;
	if (wizard.namespaces.size() == 1)
	{
	    exportName = wizard.namespaces.get(0).getFirst() + "." + wizard.namespaces.get(0).getSecond();
	}
	else
	{
	    exportName = "documents";
	}
    }

    @Override
    protected void addContent(final Composite parent, final LayoutBuilder builder)
    {
	super.addContent(parent, builder);
	new TargetFileOptionsComposite(parent);
    }

    @Override
    protected String openFileDialog()
    {
	try
	{
	    FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
	    dialog.setText("Select CSV target file");
	    dialog.setOverwrite(true);
	    dialog.setFilterExtensions(new String[] { "*.csv", "*" });
	    dialog.setFilterNames(new String[] { "CSV File (*.csv)", "All Files (*.*)" });
	    // Yields for example "shop.orders.csv", or "documents.csv" when several namespaces are
	    // exported.
	    dialog.setFileName(exportName + ".csv");
	    return dialog.open();
	}
	catch (Throwable e)
	{
	    DialogUtils.showException(getShell(), "Execution Error",
	                     "Could not execute the operation. Please try again.", e);
	    Logger.error(e, "Could not execute the operation. Please try again.");
	}
	// Reached only after an error has been shown and logged; null means no path was chosen.
	return null;
    }

    @Override
    protected String getClipboardLabel()
    {
	return "To Clipboard";
    }

    @Override
    protected String getDialogMessage()
    {
	return exportName.isEmpty() ? "Select the export target file" : "Select the target file for exporting '" + exportName + "'";
    }


    @Override
    protected String validateInput(final String input)
    {
	return PathValidator.validatePath(input, true, false);
    }

    @Override
    public IWizardPage getNextPage()
    {
	this.wizard.summaryPage.setPanelVisible(!this.wizard.getExportFormat().isBson);
	return this.wizard.summaryPage;
    }


    @Override
    public IWizardPage getPreviousPage()
    {
	return this.wizard.schemaScanPage;
    }


    @Override
    public boolean validateAndStore()
    {
	boolean valid = super.validateAndStore();
	if (valid)
	{
	    // The selection is recorded in both cases; only the kind of target set below differs.
	    this.wizard.targetSelection = getTargetSelection();
	    // Clipboard and file are exclusive: a clipboard choice sets no target path, and a file
	    // choice sets no clipboard target.
	    if (this.isClipboardSelected())
	    {
		this.wizard.setClipboardTarget();
	    }
	    else
	    {
		this.wizard.setTargetPath(getSelectedPath());
	    }
	}
	return valid;
    }
}
