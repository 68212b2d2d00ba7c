/*
 * Wizard page for choosing the output directory of folder-based exports. validateInput turns the
 * typed text into a normalized absolute path. It accepts a writable folder that does not exist
 * yet, or an existing empty one. An existing non-empty folder is accepted only after the user
 * confirms overwriting in a modal dialog. On a valid choice the path is stored in the wizard; the
 * back target and the hint text both depend on the wizard's current format and scope.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.pmw.tinylog.Logger;

import app.utils.FileUtils;
import t3.utils.gui.wizard.TargetPathPage;
import t3.utils.gui.dialogs.DialogUtils;

public class FolderTargetPage extends TargetPathPage
{
    final ExportWizard wizard;

    protected FolderTargetPage(ExportWizard wizard)
    {
	super("Select Export Target Folder", wizard.getPageContext());
	this.wizard = wizard;
    }

    @Override
    protected String validateInput(final String input)
    {
	// An empty result means no error; any other text is the message to show.
	if (Strings.isNullOrEmpty(input))
	{
	    return "Please select a directory";
	}

	final Path fullPath;
	try
	{
	    // Relative input resolves against the working directory, and "." and ".." steps are
	    // removed; for example "/work/out/../dump" becomes "/work/dump".
	    fullPath = Paths.get(new File(input).getAbsolutePath()).normalize();
	}
	catch (final InvalidPathException e)
	{
	    return "Invalid folder name: " + e.getMessage();
	}

	File fp = fullPath.toFile();

	// Write permission is checked before existence, so a folder that does not exist yet must still
	// pass FileUtils.isWritable.
	if (!FileUtils.isWritable(fp))
	{
	    return "You don't have write/create permission for '" + fullPath + "'.";
	}

	if (!fp.exists())
	{
	    // A folder that does not exist yet passes here, since there is nothing in it to inspect.
	    return "";
	}

	if (!fp.isDirectory())
	{
	    return "The selected path is not a directory.";
	}

	// list returns null when the directory cannot be read, a case the isDirectory check above does
	// not exclude.
	final String[] children = fp.list();
	if (children == null)
	{
	    return "The selected path " + fullPath + " is invalid. Please select another one";
	}

	if (children.length > 0)
	{
	    final StringBuilder msg = new StringBuilder("The selected directory '")
	                                      .append(fullPath)
	                                      .append("' is not empty (perhaps from a previous export operation). ")
	                                      .append("Its contents may be overwritten and future restore operations may fail.")
	                                      .append("\n\nAre you sure you want to continue?");
	    // Default button index 0 is "Yes, Overwrite", and choosing it makes open return Window.OK;
	    // Cancel or closing the dialog rejects the folder. Because the dialog is modal and opens
	    // from validation, it appears every time a non-empty folder is validated.
	    final MessageDialog dialog = new MessageDialog(getShell(), "Select directory", null, msg.toString(),
	                                                          MessageDialog.QUESTION, new String[] { "Yes, Overwrite", "Cancel" }, 0);
	    if (dialog.open() != Window.OK)
	    {
		return "Selected directory is not empty";
	    }
	}
	return "";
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
	// BSON formats go back to the BSON options page, JSON formats to the JSON options page, and
	// any other format straight to the format page.
	final DataFormat format = this.wizard.getExportFormat();
	if (format.isBson)
	{
	    return this.wizard.bsonOptionsPage;
	}
	else if (format.isJson)
	{
	    return this.wizard.jsonOptionsPage;
	}
	return this.wizard.formatPage;
    }

    @Override
    protected String openFileDialog()
    {
	try
	{
	    final DirectoryDialog dd = new DirectoryDialog(getShell());
	    dd.setText("Select Output Directory");
	    return dd.open();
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
	final DataFormat format = this.wizard.getExportFormat();
	final ExportScope scope = this.wizard.getExportScope();
	// The mongodump folder case is tested before the JSON switch and returns whatever the scope
	// is.
	if (format == DataFormat.BSON_FOLDER)
	{
	    return "Select the mongodump export directory";
	}

	if (format.isJson)
	{
	    // Each hint describes the directory layout that scope produces; scopes not listed fall
	    // through to the generic message.
	    switch (scope)
	    {
		case SERVER:
		    return "Select the directory to export the selected server (directory/<database_name>/<collection_name>.json)";
		case DATABASES:
		    // A single database writes its collections directly into the chosen directory, with no
		    // database subfolder.
		    if (this.wizard.singleDatabase)
		    {
			return "Select directory to export the selected database (directory/<collection_name>.json)";
		    }
		    return "Select the directory to export selected databases (directory/<database_name>/<collection_name>.json)";
		case COLLECTIONS_FROM_DIFFERENT_DATABASES:
		    return "Select the directory to export selected collections/views (directory/<database_name>/<collection_name>.json)";
		case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:
		    return "Select the directory to export selected collections/views (directory/<collection_name>.json)";
		default:
		    break;
	    }
	}
	return "Select the export directory";
    }

    @Override
    public boolean validateAndStore()
    {
	boolean valid = super.validateAndStore();
	if (valid)
	{
	    this.wizard.targetSelection = getTargetSelection();
	    this.wizard.setTargetPath(getSelectedPath());
	}
	return valid;
    }
}
