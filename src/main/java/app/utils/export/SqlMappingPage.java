/*
 * Lists, read-only, the column each chosen field is written to, built from the options object that
 * the SQL options page holds. The list is rebuilt on every refresh, so changes saved on earlier
 * pages show up here. The page sits between the schema scan page and the SQL target page.
 */
package app.utils.export;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.document.DocumentChange;
import t3.utils.export.formatoptions.SqlOptions;
import t3.utils.gui.pages.WizardPage;
import t3.utils.layout.LayoutDataBuilder;

/**
 * Shows the column each chosen field is written to, with its SQL type in the chosen dialect.
 */
class SqlMappingPage extends WizardPage {
    final ExportWizard wizard;
    private Text mappingText;

    SqlMappingPage(ExportWizard wizard) {
        super("SQL Columns", wizard.getPageContext());
        this.wizard = wizard;
    }

    @Override
    protected void createContent(Composite parent) {
        mappingText = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
        mappingText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    }

    @Override
    public void refresh() {
        // This is the options page's own object rather than a copy, so whatever its saveInputs
        // last stored is what is listed.
        SqlOptions options = wizard.sqlOptionsPage.getColumnSelection();
        StringBuilder text = new StringBuilder();
        for (DocumentChange field : options.selectedFields) {
            SqlColumnMapping mapping = options.getFieldMapping(field);
            // A line reads, for example, "address.city  ->  address_city" and then the type as the
            // chosen dialect writes it; the column name comes from the field mapping, which the
            // user may have renamed.
            text.append(field.getFieldName()).append("  ->  ").append(mapping.getColumnName()).append(' ')
                    .append(mapping.getSqlType().toNativeSqlType(options.getSqlFormat())).append('\n');
        }
        mappingText.setText(text.toString());
        super.refresh();
    }

    @Override
    public IWizardPage getNextPage() {
        return wizard.sqlTargetPage;
    }

    @Override
    public IWizardPage getPreviousPage() {
        return wizard.schemaScanPage;
    }
}
