/*
 * Shows a read-only, scrolling summary. refresh rebuilds it from buildSummary each time the page
 * becomes visible, then lets the base refresh update the wizard buttons.
 */
package t3.utils.gui.wizard;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.pages.WizardPage;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.properties.PropertyStore;

/**
 * The last page of a wizard: a read-only text, rebuilt by buildSummary each time it is shown.
 */
public abstract class SummaryWizardPage extends WizardPage {

    private Text summaryText;

    protected SummaryWizardPage(String title, PropertyStore settings) {
        super(title, settings);
    }

    @Override
    protected void createContent(Composite parent) {
        summaryText = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
        summaryText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
    }

    protected abstract String buildSummary();

    @Override
    public void refresh() {
        // summaryText exists only after createContent, so refresh cannot run before the page's
        // control is built.
        summaryText.setText(buildSummary());
        super.refresh();
    }
}
