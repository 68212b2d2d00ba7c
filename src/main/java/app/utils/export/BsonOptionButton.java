package app.utils.export;

import app.utils.CommandOption;
import t3.utils.gui.SelectableItem;

/**
 * A mongorestore option on the options page: a check button that stands for the option. A button
 * that does not apply to the current source is disabled and cleared.
 */
public class BsonOptionButton extends SelectableItem {
    final ImportWizard wizard;

    public BsonOptionButton(ImportWizard wizard, String option, String label, String help, boolean selected) {
        super(option, label, help, selected);
        this.wizard = wizard;
    }

    @Override
    public Object getOption() {
        return new CommandOption(key);
    }

    /** Whether the option can be used with the wizard's current source. */
    protected boolean isApplicable() {
        return true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        boolean usable = enabled && isApplicable();
        if (!usable && button != null && !button.isDisposed()) {
            selected = false;
            button.setSelection(false);
        }
        super.setEnabled(usable);
    }
}
