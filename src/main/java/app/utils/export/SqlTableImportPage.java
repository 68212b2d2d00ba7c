/*
 * Adds target database and collection fields above the SQL table chooser inherited from
 * SqlTableExportPage, filling them first with the wizard's source names. Typed values are copied
 * into the package-visible fields only by saveInput. Validation checks the live text in a fixed
 * order, after the base page's own checks pass. Moving forward goes to the SQL column page, and
 * moving back goes to format selection.
 */
package app.utils.export;

import com.google.common.base.Strings;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.NameValidator;
import t3.utils.export.sqlmongo.SqlTableExportPage;
import t3.utils.layout.LayoutDataBuilder;

/**
 * Import page for choosing a source SQL table and the target database and collection
 */
public class SqlTableImportPage extends SqlTableExportPage
{
	/**
	 * Saved targets, package-visible and changed only by saveInput.
	 */
	String targetDatabase;
	String targetCollection;

	private Text targetDatabaseText;
	private Text targetCollectionText;

	final ImportWizard importWizard;

	protected SqlTableImportPage(ImportWizard iw) {
		super("Select Source SQL Table && Target MongoDB Collection", iw.connectionSettings, iw.getPropertyStore());
		importWizard = iw;
		// nullToEmpty makes sure the fields created in createContent are never given null.
		targetDatabase = Strings.nullToEmpty(importWizard.sourceDatabase);
		targetCollection = Strings.nullToEmpty(importWizard.sourceCollection);

		importModeLabel = "Import mode:";
		sourceLabel = "Choose Source SQL Table:";
		connectLabel = "Connect to Source SQL Server";
	}

	@Override
	protected void createContent(Composite composite) {
		new Label(composite, SWT.NONE).setText("Target database:");
		targetDatabaseText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		targetDatabaseText.setLayoutData(LayoutDataBuilder.builder().grab(true, false).create());
		targetDatabaseText.setText(targetDatabase);

		new Label(composite, SWT.NONE).setText("Target collection:");
		targetCollectionText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		targetCollectionText.setLayoutData(LayoutDataBuilder.builder().grab(true, false).create());
		targetCollectionText.setText(targetCollection);

		// The target fields go in before the base content, so they sit above the SQL table
		// controls.
		super.createContent(composite);
	}

	@Override
	public IWizardPage getNextPage() {
		return importWizard.sqlColumnsPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return importWizard.selectFormatPage;
	}

	@Override
	public String getValidationError() {
		// Any error from the base page is reported first, and the target checks run only once it
		// is empty.
		String error = super.getValidationError();
		if(!Strings.isNullOrEmpty(error))
			return error;

		// The first failing check wins, in this order: empty database, invalid database name,
		// empty collection, invalid collection name, then namespace.
		if(targetDatabaseText.getText().isEmpty())
			return "A target database name is required for import";
		if(!NameValidator.isValidDatabaseName(targetDatabaseText.getText()))
			return "Invalid target database name";
		if(targetCollectionText.getText().isEmpty())
			return "A target collection name is required for import";
		if(!NameValidator.isValidCollectionName(targetCollectionText.getText()))
			return "Invalid target collection name";
		if(!NameValidator.isValidNamespace(targetDatabaseText.getText(), targetCollectionText.getText()))
			return "Invalid target collection namespace";

		return "";
	}

	@Override
	public boolean saveInput() {
		// Copies the typed names before the base save runs, whatever that save returns.
		targetDatabase = targetDatabaseText.getText();
		targetCollection = targetCollectionText.getText();

		return super.saveInput();
	}
}
