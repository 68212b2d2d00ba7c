/*
 * Folder target page with an extra options panel below the path field. Before storing anything it
 * requires the panel to report a complete status. Only then does the base page's folder check run,
 * and on success the panel's options are copied into the wizard.
 */
package app.utils.export;

import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.dialogs.DialogUtils;
import t3.utils.layout.LayoutBuilder;

public class FolderOptionsPage extends FolderTargetPage
{
    final ExportWizard wizard;
    private FolderOptionsComposite optionsPanel;

    /**
     * Instantiates a new folder options page.
     *
     * @param wiz the parent ExportWizard
     */
    protected FolderOptionsPage(final ExportWizard wiz)
    {
	super(wiz);
	this.wizard = wiz;
    }

    @Override
    protected void addContent(final Composite parent, final LayoutBuilder builder)
    {
	super.addContent(parent, builder);
	this.optionsPanel = new FolderOptionsComposite(parent);
    }

    private FolderOptions getSelectedOptions()
    {
	return this.optionsPanel.getOptions();
    }

    void setOptions(FolderOptions selectedOptions)
    {
	// Needs addContent to have created the panel first.
	this.optionsPanel.setOptions(selectedOptions);
    }

    @Override
    public boolean validateAndStore()
    {
	FolderOptionsStatus status = this.optionsPanel.getStatus();
	if (!status.equals(FolderOptionsStatus.COMPLETE))
	{
	    // Deferred with asyncExec so the error dialog opens after this validation call has
	    // returned. The page stays put because false is returned, and in that case neither the
	    // path nor the options are stored.
	    getShell().getDisplay().asyncExec(() -> DialogUtils.showError(getShell(), "Error", status.getMessage()));

	    return false;
	}
	final boolean valid = super.validateAndStore();
	if (valid)
	{
	    this.wizard.folderOptions = getSelectedOptions();
	}
	return valid;
    }
}
