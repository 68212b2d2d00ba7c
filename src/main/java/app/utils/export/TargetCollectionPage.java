/*
 * Wizard page for picking another collection as the export destination. After the base page's
 * checks pass, it rejects a target that equals the first source namespace on the same connection.
 * Once the page is valid, it stores the selection and switches the wizard to a collection target.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.jface.wizard.IWizardPage;

class TargetCollectionPage extends CollectionBasePage
{
    final ExportWizard wizard;

    public TargetCollectionPage(final ExportWizard wiz)
    {
	super("Choose Target Collection", wiz.connectionManager, false, wiz.getPageContext());
	this.wizard = wiz;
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
	return this.wizard.formatPage;
    }

    @Override
    public boolean validateAndStore()
    {
	boolean valid = super.validateAndStore();
	if (valid)
	{
	    this.wizard.targetSelection = getTargetCollectionSelection();
	    this.wizard.setCollectionTarget();
	}
	return valid;
    }

    @Override
    public String getValidationError()
    {
	// A message from the base page takes precedence over the self-export check.
	final String msg = super.getValidationError();
	if (!Strings.isNullOrEmpty(msg))
	{
	    return msg;
	}
	// Only the first namespace is compared, and an empty namespace list skips the check.
	// Objects.equals also handles a null selection without throwing.
	if (!this.wizard.namespaces.isEmpty() && Objects.equals(getSelectedCollection(), CollectionSource.of(this.wizard.connection,
	                                                                                               this.wizard.namespaces.get(0).getFirst(), this.wizard.namespaces.get(0).getSecond())))
	{
	    return "Cannot export a collection/view to itself.\n\nPlease choose another target collection.";
	}
	return "";
    }
}
