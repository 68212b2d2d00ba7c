/*
 * Builds the collection-to-collection import page by placing two text fields for the target
 * database and collection ahead of the source picker inherited from CollectionBasePage. The
 * targets start from the wizard's source database and collection. They are copied back from the
 * fields only in saveInputs, and createImportOptions combines them with the base options and the
 * selected source collection. Validation reads the live field text rather than the saved copies,
 * so its errors reflect what is currently typed.
 */
package app.utils.export;

import com.google.common.base.Strings;

import java.util.Objects;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.NameValidator;
import t3.utils.export.formatoptions.CollectionOptions;
import t3.utils.layout.LayoutDataBuilder;

/**
 * Import page for choosing a source collection and the target database and collection
 */
public class CollectionImportPage extends CollectionBasePage
{
	/**
	 * Saved target names, changed only by saveInputs; createImportOptions reads these, not unsaved
	 * typing in the text fields.
	 */
	private String targetDatabase;
	private String targetCollection;

	private Text targetDatabaseText;
	private Text targetCollectionText;

	final ImportWizard importWizard;

	public CollectionImportPage(ImportWizard iw) {
		super("Choose Source Collection", iw.connectionManager, true, iw.getPropertyStore());
		importWizard = iw;
		// nullToEmpty makes sure the text fields created in createContent never receive a null
		// string.
		targetDatabase = Strings.nullToEmpty(importWizard.sourceDatabase);
		targetCollection = Strings.nullToEmpty(importWizard.sourceCollection);

		importModeLabel = "Import mode:";
		sourceLabel = "Choose Source Collection:";
		connectLabel = "Connect to Source";
		sourceOptional = false;
		setDefaultConnection(iw.sourceConnection);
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

		// The target fields are added to the composite before the base content, so they appear
		// above the source controls.
		super.createContent(composite);
	}

	public CollectionImportOptions createImportOptions() {
		// Reads the saved targets, so edits in the fields show up here only after saveInputs has
		// run.
		return new CollectionImportOptions(importWizard, super.getOptions(), targetDatabase, targetCollection, getSelectedCollection());
	}

	@Override
	public boolean saveInputs() {
		targetDatabase = targetDatabaseText.getText();
		targetCollection = targetCollectionText.getText();
		return super.saveInputs();
	}

	@Override
	public IWizardPage getNextPage() {
		return importWizard.previewPage;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return importWizard.selectFormatPage;
	}

	@Override
	public String getValidationError() {
		String error = super.getValidationError();
		if(!Strings.isNullOrEmpty(error))
			return error;

		// The self-import check runs first, comparing the selected source with a CollectionSource
		// built from the wizard's source connection and the typed names; for example, a source of
		// db1.users with targets db1 and users is rejected.
		if(Objects.equals(getSelectedCollection(), CollectionSource.of(importWizard.sourceConnection, targetDatabaseText.getText(), targetCollectionText.getText())))
			return "Cannot import a collection to itself.\n\nPlease choose another source or target.";
		// Each check below returns on the first failure, in this order: empty database, invalid
		// database name, empty collection, invalid collection name, and then the combined
		// namespace.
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

		// An empty string means no error, the same convention the base result is tested against
		// with isNullOrEmpty.
		return "";
	}

	@Override
	public CollectionOptions getOptions() {
		// Builds new options from the saved targets on every call.
		return createImportOptions();
	}
}
