/*
 * Last wizard page: it renders a text summary of the pending export and holds the cursor-timeout
 * checkbox. buildSummary reads the wizard's connection, scope, namespaces and option objects, so
 * earlier pages must have set these before the summary is built. Target pages call setPanelVisible
 * just before moving here, which hides the checkbox panel for BSON formats. getPreviousPage routes
 * back to whichever target page matches the chosen format, and Finish is offered only while this
 * page is the one shown.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.export.formatoptions.BsonOptions;
import t3.utils.connman.AuthMode;
import t3.utils.gui.wizard.SummaryWizardPage;

public class ExportSummaryPage extends SummaryWizardPage
{
    final ExportWizard wizard;
    /**
     * Assigned only in createContent, so setPanelVisible must not run before this page's controls
     * are built.
     */
    private InfoHeaderComposite infoGroup;
    /**
     * Package-visible so CursorTimeoutListener can read its state; getSelection also needs it to
     * exist.
     */
    Button cursorTimeoutCheck;
    protected ExportSummaryPage(ExportWizard wizard)
    {
	super("Export Summary", wizard.getPageContext());
	this.wizard = wizard;
    }

    public void setPanelVisible(final boolean visible)
    {
	this.infoGroup.setVisible(visible);
    }

    @Override
    protected void createContent(final Composite parent)
    {
	super.createContent(parent);
	this.infoGroup = new InfoHeaderComposite(parent);
	this.infoGroup.applyToOptionsContainer(container ->
	{
	    this.cursorTimeoutCheck = new Button(container, SWT.CHECK);
	    this.cursorTimeoutCheck.setText("Disable cursor timeout");
	    // Starts checked, and this does not notify the listener, so the wizard field changes only
	    // when the user toggles the box.
	    this.cursorTimeoutCheck.setSelection(true);
	    this.cursorTimeoutCheck.addSelectionListener(new CursorTimeoutListener(this));
	});
	this.infoGroup.setInfoText("Disables MongoDB idle cursor timeout. This ensures a cursor never times out in the middle of an export operation.\n" +
	                                   "(Uncheck this if you encounter issues with zombie cursors after exporting)");
    }

    public boolean getSelection()
    {
	return this.cursorTimeoutCheck.getSelection();
    }

    @Override
    protected String buildSummary()
    {
	final StringBuilder sb = new StringBuilder();
	final ExportOptions options = this.wizard.getExportOptions();
	// Static exports and exports without a connection show no source line.
	if (!this.wizard.staticExport && this.wizard.connection != null)
	{
	    sb.append("From connection:\n\t")
	      .append(this.wizard.connection.getSettings().toDisplayString(true))
	      .append("\n\n");
	}
	switch (this.wizard.getExportScope())
	{
	    case SERVER:
		sb.append("Export:\n\teverything");

		break;
	    case DATABASES:
		sb.append("Export databases:");
		this.wizard.databaseNames.forEach(dbName -> sb.append("\n\t").append(dbName));

		break;
	    // Non-static exports in this and the next two single-source scopes name only the first
	    // namespace, so at least one namespace must be present.
	    case SINGLE_COLLECTION:
		if (this.wizard.staticExport)
		{
		    sb.append("Export static documents");
		}
		else
		{
		    sb.append("Export collection/views:\n\t")
		      .append(this.wizard.namespaces.get(0).getFirst())
		      .append(".")
		      .append(this.wizard.namespaces.get(0).getSecond());
		}

		break;
	    case COLLECTIONS_FROM_DIFFERENT_DATABASES:
	    case MULTIPLE_COLLECTIONS_FROM_ONE_DATABASE:
		sb.append("Export collections/views:");
		this.wizard.namespaces.forEach(ns -> sb.append("\n\t").append(ns.getFirst()).append(".").append(ns.getSecond()));

		break;
	    case SELECTED_DOCUMENTS:
		if (this.wizard.staticExport)
		{
		    sb.append("Export selection");
		}
		else
		{
		    sb.append("Export selected documents from collection/view:\n\t")
		      .append(this.wizard.namespaces.get(0).getFirst())
		      .append(".")
		      .append(this.wizard.namespaces.get(0).getSecond());
		}

		break;
	    case CURRENT_QUERY_RESULT:
		if (this.wizard.staticExport)
		{
		    sb.append("Export static documents");
		}
		else
		{
		    sb.append("Export documents of current query from collection/view:\n\t")
		      .append(this.wizard.namespaces.get(0).getFirst())
		      .append(".")
		      .append(this.wizard.namespaces.get(0).getSecond());
		}
		// For BSON output the query is written to a file passed with --queryFile, which this note
		// tells the user.
		if (options instanceof BsonOptions)
		{
		    sb.append("\nThe query will be saved in a temporary file for the --queryFile option.");
		}

		break;
	    default:
		break;
	}
	// The scope text is followed by the format-specific options and then by the general options;
	// each object appends its own lines.
	sb.append("\n\n");
	options.generateExportSummary(sb);
	sb.append("\n");
	this.wizard.getGeneralOptions().generateExportSummary(sb);
	// The password note appears only when four conditions all hold: the options are BSON options,
	// the connection's auth mode is not NONE, the user name is not empty, and a password is
	// stored.
	if (options instanceof BsonOptions && this.wizard.connection != null && !this.wizard.connection.getSettings().getAuthMode().equals(AuthMode.NONE)
		    && !this.wizard.connection.getSettings().getUserName().isEmpty() && this.wizard.connection.getSettings().hasPassword())
	{
	    sb.append("\nThe --password option is required thus making the password visible in the 'Task Manager'\n");
	}

	return sb.toString();
    }

    @Override
    public boolean isPageComplete()
    {
	// Requiring the current page keeps Finish disabled until the user has actually reached the
	// summary.
	return super.isPageComplete() && isCurrentPage();
    }

    @Override
    public IWizardPage getNextPage()
    {
	// No page follows the summary.
	return null;
    }

    @Override
    public IWizardPage getPreviousPage()
    {
	switch (this.wizard.getExportFormat())
	{
	    case COLLECTION:
		return this.wizard.targetCollectionPage;
	    case CSV:
		return this.wizard.csvTargetPage;
	    case SQL:
		return this.wizard.sqlTargetPage;
	    case BSON_FOLDER:
		return this.wizard.bsonFolderPage;
	    case BSON_ARCHIVE:
		return this.wizard.archiveTargetPage;
	    default:
		// Any other format takes the JSON routes: single-collection scopes came from the file
		// page, all other scopes from the folder page.
		if (this.wizard.getExportScope().isSingleCollection)
		{
		    return this.wizard.jsonTargetPage;
		}
		return this.wizard.jsonFolderPage;
	}
    }
}
