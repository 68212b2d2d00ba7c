/*
 * Collects the SQL export settings into one SqlOptions object that is loaded from, and written
 * back to, the "SqlOptions" section of the page settings. createContent fills the widgets from
 * that object, and saveInputs copies the widget values back and persists them. The mapping and
 * target pages read the same object through getColumnSelection. The page follows the format page
 * and leads to the schema scan page.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import com.google.common.base.Strings;

import app.veltavio.SqlFormat;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * SQL options: the dialect, the table and schema names, and which statements come first.
 */
class SqlOptionsPage extends BaseWizardPage {
    final ExportWizard wizard;
    private final SqlOptions sqlOptions;
    private Combo dialectCombo;
    private Text tableText;
    private Text schemaText;
    private Button dropButton;
    private Button createButton;
    private Button keyButton;

    SqlOptionsPage(ExportWizard wizard) {
        super("Choose SQL Options", wizard.getPageContext());
        this.wizard = wizard;
        this.sqlOptions = new SqlOptions(getSettings().getChild("SqlOptions"));
        // With exactly one namespace, its second element replaces the stored table name; with
        // several, the name loaded from settings stays.
        if (wizard.namespaces.size() == 1) sqlOptions.tableName = wizard.namespaces.get(0).getSecond();
    }

    @Override
    protected void createContent(Composite parent) {
        Composite grid = new Composite(parent, SWT.NONE);
        grid.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        grid.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        new Label(grid, SWT.NONE).setText("SQL dialect:");
        dialectCombo = new Combo(grid, SWT.READ_ONLY);
        for (SqlFormat format : SqlFormat.values()) dialectCombo.add(format.getDisplayName());
        // Items are added in enum declaration order, so a dialect's ordinal is its index in the
        // combo, and the reverse mapping in saveInputs relies on that.
        dialectCombo.select(sqlOptions.getSqlFormat().ordinal());
        new Label(grid, SWT.NONE).setText("Table name:");
        tableText = new Text(grid, SWT.BORDER);
        tableText.setText(sqlOptions.tableName);
        new Label(grid, SWT.NONE).setText("Schema/database (optional):");
        schemaText = new Text(grid, SWT.BORDER);
        // A schema name stored as null shows as an empty field.
        schemaText.setText(Strings.nullToEmpty(sqlOptions.schemaName));
        for (Text t : new Text[] { tableText, schemaText }) t.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        dropButton = check(parent, "DROP TABLE IF EXISTS before creating it", sqlOptions.useDropTableStmt);
        createButton = check(parent, "CREATE TABLE", sqlOptions.useCreateTableStmt);
        keyButton = check(parent, "Add a generated primary key column (id)", sqlOptions.useAutoPrimaryKey);
    }

    private static Button check(Composite parent, String text, boolean selected) {
        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        button.setSelection(selected);
        return button;
    }

    @Override
    public boolean saveInputs() {
        // getSelectionIndex gives -1 when nothing is selected; clamping to 0 then picks the first
        // dialect instead of failing on the array.
        sqlOptions.sqlFormat = SqlFormat.values()[Math.max(0, dialectCombo.getSelectionIndex())];
        sqlOptions.tableName = tableText.getText().trim();
        // A blank or whitespace-only schema field is stored as null, not as an empty string.
        sqlOptions.schemaName = Strings.emptyToNull(schemaText.getText().trim());
        sqlOptions.useDropTableStmt = dropButton.getSelection();
        sqlOptions.useCreateTableStmt = createButton.getSelection();
        sqlOptions.useAutoPrimaryKey = keyButton.getSelection();
        // The constructor reads the same section, so these choices come back the next time the
        // page is built.
        sqlOptions.save(getSettings().getChild("SqlOptions"));
        return true;
    }

    @Override
    public String getValidationError() {
        // This checks the options object, not the text field, so it reflects the last saveInputs
        // or the preset name; text typed but not yet saved does not count.
        return sqlOptions.tableName.isEmpty() ? "Please enter a table name" : "";
    }

    SqlOptions getColumnSelection() {
        return sqlOptions;
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.schemaScanPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.formatPage;
    }
}
