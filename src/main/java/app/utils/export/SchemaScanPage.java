/*
 * Field-selection page for CSV and SQL exports, whose field list comes from a schema scan.
 * startSchemaScan starts a scan only once. It prefers the wizard's schema scanner when a
 * connection exists and the scanner is present and done. Otherwise it analyzes sample documents
 * locally and sets the resulting schema directly. On leaving the page, the chosen fields are
 * copied into both the CSV options and the SQL column selection, and navigation branches on
 * whether the format is CSV.
 */
package app.utils.export;

import java.util.Collection;

import org.eclipse.jface.wizard.IWizardPage;
import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;
import t3.utils.schema.SchemaAnalyzer;
import t3.utils.document.Document;

class SchemaScanPage extends FieldSelectionPage
{
    /**
     * Blocks any further start once set; it is cleared again only when no scan could be done at
     * all.
     */
    private boolean scanStarted = false;
    private Document sampleSchema = new Document();
    private String databaseName;
    private String collectionName;
    final ExportWizard wizard;

    /**
     * Instantiates a new schema scan page.
     *
     * @param wiz the parent ExportWizard
     */
    public SchemaScanPage(final ExportWizard wiz)
    {
	super(wiz.getPageContext());
	this.wizard = wiz;
	// Only a single namespace names a collection to scan; otherwise both fields stay null and are
	// passed to the scanner as null.
	if (this.wizard.namespaces.size() == 1)
	{
	    this.databaseName = this.wizard.namespaces.get(0).getFirst();
	    this.collectionName = this.wizard.namespaces.get(0).getSecond();
	}
    }

    @Override
    public IWizardPage getNextPage()
    {
	if (this.wizard.getExportFormat() == DataFormat.CSV)
	{
	    return this.wizard.csvTargetPage;
	}

	return this.wizard.sqlMappingPage;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
	return this.wizard.getExportFormat() == DataFormat.CSV ? this.wizard.csvOptionsPage : this.wizard.sqlOptionsPage;
    }

    @Override
    public boolean validateAndStore()
    {
	// Both option objects receive the same fields, whatever the format, before the base page
	// validates.
	this.wizard.csvOptionsPage.getCsvOptions().setSelectedFields(getSelectedFields());
	this.wizard.sqlOptionsPage.getColumnSelection().setSelectedFields(getSelectedFields());

	return super.validateAndStore();
    }

    public void startSchemaScan()
    {
	if (this.scanStarted)
	{
	    Logger.debug("Schema Scan is either in progress or already finished");

	    return;
	}

	this.scanStarted = true;
	Logger.debug("Starting schema scan...");

	// Sample documents are taken in this order: the wizard's own non-empty sample list, then the
	// results of the referenced query context, else null.
	Collection<Document> sampleDocs = this.wizard.sampleDocuments != null && this.wizard.sampleDocuments.size() > 0 ? this.wizard.sampleDocuments
	                                          : this.wizard.queryContextRef != null && this.wizard.queryContextRef.get() != null
	                                                    ? this.wizard.queryContextRef.get().getResults().getDocuments() : null;
	// The scanner is used only when it reports done; this page, the samples and the configured
	// sample size are passed to it.
	if (this.wizard.connection != null && this.wizard.schemaScanner != null && this.wizard.schemaScanner.isDone())
	{
	    Logger.debug("Using SchemaScanner instance {0}", this.wizard.schemaScanner);
	    this.wizard.schemaScanner.scan(this.wizard.connection, this.databaseName, this.collectionName, false, this,
	                                    sampleDocs, AppSettings.getInstance().getSchemaScanSampleSize());
	}
	else
	{
	    if (sampleDocs != null && sampleDocs.size() > 0)
	    {
		Logger.debug("No available SchemaScanner found, only sample documents will be used");

		// derive the schema from the sample documents only
		this.sampleSchema = SchemaAnalyzer.analyze(sampleDocs, false);
		setSchema(this.sampleSchema);
	    }
	    else
	    {
		Logger.error("No schema analysis could be done: No SchemaScanner found and no sampleDocs set");

		// no schemaScanner and no sample docs available: no schema result at all
		this.scanStarted = false;
	    }
	}
    }
}
