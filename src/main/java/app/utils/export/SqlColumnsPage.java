package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;

import t3.utils.export.sqlmongo.SchemaExplorerPanel;
import t3.veltavio.schema.SqlSchema;

/**
 * The columns of the chosen SQL table, mapped to document fields, and how rows become documents.
 */
public class SqlColumnsPage extends SchemaExplorerPanel {
    final ImportWizard importWizard;

    SqlColumnsPage(ImportWizard importWizard) {
        super("Map SQL Columns to Document Fields", importWizard.getPropertyStore());
        this.importWizard = importWizard;
    }

    @Override
    protected DataSourceNode getSelectedTable() {
        SqlTableImportPage tablePage = importWizard.sqlTablePage;
        tablePage.canFinish();
        return tablePage.getSourceNode();
    }

    /**
     * The unit of the chosen table, its selected columns and the target the table page names (as
     * last saved, once the wizard is closed).
     */
    public ImportUnit createImportUnitGroup() {
        SqlTableImportPage tablePage = importWizard.sqlTablePage;
        if (getControl() != null && !getControl().isDisposed()) {
            tablePage.saveInput();
        }
        return new SqlLiveTableImportUnit(importWizard, tablePage.targetDatabase, tablePage.targetCollection,
                InsertionMode.OVERWRITE_EXISTING, getSelectedTable(), buildSelectedSchema(), copyImportSettings());
    }

    @Override
    public String getValidationError() {
        SqlSchema schema = buildSelectedSchema();
        if (schema == null) return "The table's columns are still being read";
        return schema.getColumns().isEmpty() ? "Please select at least one column" : "";
    }

    @Override
    public IWizardPage getPreviousPage() {
        return importWizard.sqlTablePage;
    }

    @Override
    public IWizardPage getNextPage() {
        return importWizard.previewPage;
    }
}
