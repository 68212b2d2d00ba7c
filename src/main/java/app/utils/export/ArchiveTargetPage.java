/*
 * Wizard page for choosing the file that receives a single archive export. The save dialog
 * proposes a file name built from the connection name. The extension is .agz or .archive,
 * depending on whether the wizard's --gzip option is currently selected. After a valid choice the
 * page stores the path in the wizard and then sets --gzip from the chosen file's suffix, so the
 * file name and the gzip flag stay in step. Back leads to the BSON options page and forward to the
 * summary page.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.pmw.tinylog.Logger;

import t3.utils.gui.wizard.TargetPathPage;
import t3.utils.gui.wizard.PathValidator;
import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.layout.LayoutBuilder;

public class ArchiveTargetPage extends TargetPathPage
{
    final ExportWizard wizard;

    protected ArchiveTargetPage(ExportWizard wizard)
    {
	super("Export Target Archive File (mongodump --archive)", wizard.getPageContext());
	this.wizard = wizard;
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
	    dialog.setText("Select archive target file");
	    dialog.setOverwrite(true);
	    // A missing --gzip entry counts as not selected, so the plain .archive filters and file
	    // name are offered.
	    boolean useGZip = this.wizard.commandOptions.containsKey("--gzip") && this.wizard.commandOptions.get("--gzip").getSelected();
	    if (useGZip)
	    {
		dialog.setFilterExtensions(new String[] { "*.agz", "*" });
		dialog.setFilterNames(new String[] { "GZipped Archive File (*.agz)", "All Files (*.*)" });
		dialog.setFileName(this.wizard.connection.getName() + ".agz");
	    }
	    else
	    {
		dialog.setFilterExtensions(new String[] { "*.archive", "*" });
		dialog.setFilterNames(new String[] { "Archive File (*.archive)", "All Files (*.*)" });
		dialog.setFileName(this.wizard.connection.getName() + ".archive");
	    }
	    // Returns null when the user cancels; any failure is shown and logged, and then also
	    // yields null.
	    return dialog.open();
	}
	catch (Throwable e)
	{
	    DialogUtils.showException(getShell(), "Execution Error",
	                     "Could not execute the operation. Please try again.", e);
	    Logger.error(e, "Could not execute the operation. Please try again.");
	}
	return null;
    }

    @Override
    protected String getDialogMessage()
    {
	return "Select the file to export the selected collections (--archive)";
    }

    @Override
    protected String validateInput(final String input)
    {
	return PathValidator.validatePath(input, true, false);
    }

    @Override
    public IWizardPage getNextPage()
    {
	// Shows or hides the summary's cursor-timeout panel by the current format before handing over
	// the page; BSON formats hide it.
	this.wizard.summaryPage.setPanelVisible(!this.wizard.getExportFormat().isBson);
	return this.wizard.summaryPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
	return this.wizard.bsonOptionsPage;
    }

    @Override
    public boolean validateAndStore()
    {
	boolean valid = super.validateAndStore();
	if (valid)
	{
	    this.wizard.targetSelection = getTargetSelection();
	    this.wizard.setTargetPath(getSelectedPath());
	    // Only a present and supported --gzip option is changed. For example "dump.agz" turns it
	    // on and "dump.archive" turns it off, because only a case-insensitive "gz" ending counts.
	    final ExportOptionBase gzipOption = this.wizard.commandOptions.containsKey("--gzip") && this.wizard.commandOptions.get("--gzip").isSupported()
	                                                             ? this.wizard.commandOptions.get("--gzip") : null;
	    if (gzipOption != null)
	    {
		gzipOption.setSelected(getSelectedPath().toString().toLowerCase().endsWith("gz"));
	    }
	}
	return valid;
    }
}
