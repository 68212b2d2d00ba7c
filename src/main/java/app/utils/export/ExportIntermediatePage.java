/*
 * CSV format options page placed between the format page and the schema scan page; it only adds
 * that fixed back and forward navigation.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;

class ExportIntermediatePage extends CsvFormatOptionsPage
{
    final ExportWizard wizard;

    public ExportIntermediatePage(final ExportWizard wiz)
    {
	super(wiz.getPageContext());
	this.wizard = wiz;
    }

    @Override
    public IWizardPage getNextPage()
    {
	return this.wizard.schemaScanPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
	return this.wizard.formatPage;
    }
}
