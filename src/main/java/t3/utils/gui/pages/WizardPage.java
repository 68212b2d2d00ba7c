package t3.utils.gui.pages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import com.google.common.base.Strings;

import t3.utils.gui.wizard.PageValidationException;
import t3.utils.layout.LayoutBuilder;
import t3.utils.properties.PropertyStore;

/**
 * A wizard page with a property store node. Its input is checked when the wizard leaves it
 * (validateAndStore), and it is refreshed each time it is shown.
 */
public abstract class WizardPage extends org.eclipse.jface.wizard.WizardPage {

    private final PropertyStore settings;

    protected WizardPage(String title, PropertyStore settings) {
        super(title);
        setTitle(title);
        this.settings = settings;
    }

    /** The property store node of this page. */
    protected PropertyStore getSettings() {
        return settings;
    }

    /** The layout of the composite createContent fills. */
    protected LayoutBuilder createLayoutSettings() {
        return LayoutBuilder.fillDefaults().margins(5, 5);
    }

    @Override
    public void createControl(Composite parent) {
        initializeDialogUnits(parent);
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(createLayoutSettings().create());
        createContent(container);
        setControl(container);
    }

    protected abstract void createContent(Composite parent);

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            refresh();
        }
    }

    /** Brings the page up to date with the wizard; runs each time the page is shown. */
    public void refresh() {
        if (isCurrentPage()) {
            getContainer().updateButtons();
        }
    }

    public boolean isVisible() {
        Control control = getControl();
        return control != null && !control.isDisposed() && control.isVisible();
    }

    /**
     * Why the page's input can't be accepted, or "" when it can. Throws when the check has
     * already told the user.
     */
    public String getValidationError() throws PageValidationException {
        return "";
    }

    /**
     * Runs when the wizard is about to leave the page (Next or Finish). An error is shown on the
     * page, and false keeps the wizard on it.
     */
    public boolean validateAndStore() {
        String error;
        try {
            error = Strings.nullToEmpty(getValidationError());
        } catch (PageValidationException e) {
            return false;
        }
        setErrorMessage(error.isEmpty() ? null : error);
        return error.isEmpty();
    }

    /** Called for each page when the wizard finishes; false stops the finish. */
    public boolean performFinish() {
        return isPageComplete();
    }
}
