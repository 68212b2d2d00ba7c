package t3.utils.gui.wizard;

import org.eclipse.jface.wizard.IWizardPage;

/**
 * Thrown by a page check that has already told the user why the page can't be left; the wizard
 * stays on the page without showing a message of its own.
 */
public class PageValidationException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient IWizardPage page;

    public PageValidationException(IWizardPage page) {
        super("Page " + page.getName() + " is not valid");
        this.page = page;
    }

    public IWizardPage getPage() {
        return page;
    }
}
