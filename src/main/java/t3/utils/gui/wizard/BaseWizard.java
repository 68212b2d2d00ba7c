/*
 * Gives wizards a shared settings store and a dialog that checks the current page before moving
 * on. The store is a single PropertyStore, opened on first use and backed by the wizards.settings
 * file that AppState resolves. Every BaseWizard shares this store, and each wizard's dispose
 * writes it back. The dialog from createDialog stays on the page when validateAndStore refuses
 * Next or Finish. performFinish then asks every WizardPage in turn.
 */
package t3.utils.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppState;
import t3.utils.gui.pages.WizardPage;
import t3.utils.properties.PropertyStore;

/**
 * A wizard whose pages keep their settings in one property store file, written when the wizard is
 * disposed. Its dialog checks a page (validateAndStore) before Next or Finish leaves it.
 */
public abstract class BaseWizard extends Wizard {

    /**
     * Size limit passed to PropertyStore.open: 1048576 bytes, that is 1024 × 1024.
     */
    private static final int MAX_SETTINGS_BYTES = 1048576;

    /**
     * Static, so every wizard shares one store. It is set once, under the class lock, by
     * getSettingsRoot.
     */
    private static PropertyStore settingsRoot;

    /**
     * Synchronized, so that two wizards asking at the same time open the file only once.
     */
    private static synchronized PropertyStore getSettingsRoot() {
        if (settingsRoot == null) {
            settingsRoot = PropertyStore.open(MAX_SETTINGS_BYTES, AppState.resolvePath("wizards.settings").toFile());
        }
        return settingsRoot;
    }

    /** The node the wizard keeps its pages' settings under. */
    protected PropertyStore getPropertyStore() {
        return getSettingsRoot();
    }

    protected void registerPage(IWizardPage page) {
        addPage(page);
    }

    protected String getFinishButtonText() {
        return IDialogConstants.FINISH_LABEL;
    }

    /** Finishes when every page agrees. */
    @Override
    public boolean performFinish() {
        // Pages are asked in wizard order, and the first refusal ends the loop, so later pages are
        // not asked. Pages that are not a WizardPage always pass.
        for (IWizardPage page : getPages()) {
            if (page instanceof WizardPage && !((WizardPage) page).performFinish()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        super.dispose();
        // The write comes after the base dispose, so settings that the pages stored while the
        // wizard ran reach the file.
        getSettingsRoot().write();
    }

    public WizardDialog createDialog(Shell shell) {
        return new WizardDialog(shell, this) {
            @Override
            protected void createButtonsForButtonBar(Composite parent) {
                super.createButtonsForButtonBar(parent);
                Button finishButton = getButton(IDialogConstants.FINISH_ID);
                finishButton.setText(getFinishButtonText());
                // The new label may be longer than Finish, so the button's layout data is computed
                // again to fit the text.
                setButtonLayoutData(finishButton);
            }

            @Override
            protected void nextPressed() {
                // On refusal the dialog stays on the current page, and the page shows its own
                // error.
                if (accepts(getCurrentPage())) {
                    super.nextPressed();
                }
            }

            @Override
            protected void finishPressed() {
                if (accepts(getCurrentPage())) {
                    super.finishPressed();
                }
            }
        };
    }

    private static boolean accepts(IWizardPage page) {
        // Pages that do not derive from WizardPage are accepted without a check.
        return !(page instanceof WizardPage) || ((WizardPage) page).validateAndStore();
    }
}
