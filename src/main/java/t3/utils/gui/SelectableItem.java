/*
 * Option shown as a check button. createButton builds the button from the label, help and initial
 * selection. A listener on the button writes each user click back into selected, so getSelected
 * reflects the button. Subclasses decide through getOption what the option stands for.
 */
package t3.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.WidgetUtils;

/**
 * An option shown as a check button. The key names the option; subclasses say what a selected
 * option stands for (getOption).
 */
public abstract class SelectableItem {

    public final String key;
    protected final String label;
    protected final String help;
    /**
     * Holds the initial value until createButton; after that it follows the button.
     */
    protected boolean selected;
    /**
     * Null until createButton runs.
     */
    protected Button button;

    protected SelectableItem(String key, String label, String help, boolean selected) {
        this.key = key;
        this.label = label;
        this.help = help;
        this.selected = selected;
    }

    public abstract Object getOption();

    public Button createButton(Composite parent) {
        button = new Button(parent, SWT.CHECK);
        button.setText(label);
        button.setToolTipText(help);
        button.setSelection(selected);
        // Registered before any listener from addSelectionListener, so the field is already
        // updated when those listeners run.
        button.addListener(SWT.Selection, e -> selected = button.getSelection());
        return button;
    }

    public boolean getSelected() {
        return selected;
    }

    /**
     * Needs createButton to have run first, as it uses the button directly.
     */
    public void addSelectionListener(SelectionListener listener) {
        button.addSelectionListener(listener);
    }

    public void setEnabled(boolean enabled) {
        // The button is only touched when WidgetUtils.isUsable accepts it; the selected field is
        // never changed here.
        if (WidgetUtils.isUsable(button)) {
            button.setEnabled(enabled);
        }
    }
}
