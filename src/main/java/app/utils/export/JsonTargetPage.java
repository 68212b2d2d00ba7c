/*
 * Wizard page for choosing the target of a single-file JSON export: either a file from a save
 * dialog or the clipboard. The constructor fixes the proposed name from the selected namespace.
 * After the base page validates, the choice becomes the wizard's clipboard target or its target
 * path. Back leads to the JSON options page and forward to the summary page.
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

public class JsonTargetPage extends FileWizardPageBase
{
    final ExportWizard wizard;
    /**
     * Set to "db.collection" for exactly one namespace and to an empty string otherwise.
     */
    private final String targetCollection;

    protected JsonTargetPage(ExportWizard wizard)
    {
	super("Export Target JSON", wizard.getPageContext());
	this.wizard = wizard;
	if (wizard.namespaces.size() == 1)
	{
	    this.targetCollection = wizard.namespaces.get(0).getFirst() + "." + wizard.namespaces.get(0).getSecond();
	}
	else
	{
	    this.targetCollection = "";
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
	    dialog.setText("Select JSON target file");
	    dialog.setOverwrite(true);
	    dialog.setFilterExtensions(new String[] { "*.json", "*" });
	    dialog.setFilterNames(new String[] { "JSON File (*.json)", "All Files (*.*)" });
	    // With one namespace ("shop", "orders") the proposal is "shop.orders.json"; with none or
	    // several namespaces it is just ".json".
	    dialog.setFileName(this.targetCollection + ".json");
	    return dialog.open();
	}
	catch (Throwable e)
	{
	    DialogUtils.showException(getShell(), "Execution Error",
	                     "Could not execute the operation. Please try again.", e);
	    Logger.error(e, "Could not execute the operation. Please try again.");
	}
	// Reached only after the failure has been shown and logged; null means no file was chosen.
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
	// An empty name selects the generic message, which is the case whenever the namespace count is
	// not one.
	return this.targetCollection.isEmpty() ? "Select the export target file" : "Select the target file for exporting '" + this.targetCollection + "'";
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
	return this.wizard.jsonOptionsPage;
    }

    @Override
    public boolean validateAndStore()
    {
	boolean valid = super.validateAndStore();
	if (valid)
	{
	    // Recorded before the branch, so the selection is stored for both clipboard and file
	    // targets.
	    this.wizard.targetSelection = getTargetSelection();
	    // A clipboard choice replaces the file target; only one of the two setters runs.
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
