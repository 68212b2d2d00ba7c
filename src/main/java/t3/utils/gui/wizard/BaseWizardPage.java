package t3.utils.gui.wizard;

import t3.utils.gui.pages.WizardPage;
import t3.utils.properties.PropertyStore;

/**
 * A page that takes the values of its controls (saveInputs) before they are checked.
 */
public abstract class BaseWizardPage extends WizardPage {

    protected BaseWizardPage(String title, PropertyStore settings) {
        super(title, settings);
    }

    /** Copies the controls' values into the page; false keeps the wizard on the page. */
    public boolean saveInputs() {
        return true;
    }

    @Override
    public boolean validateAndStore() {
        return saveInputs() && super.validateAndStore();
    }
}
