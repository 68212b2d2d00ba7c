/*
 * Shows an argument option as a check button beside a single-line text field in a two-column row.
 * Each edit copies the field's text into value, and the field is enabled only while the option is
 * checked, both when the user toggles the button and when the page enables or disables the option.
 */
package app.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * An option with an argument shown as a check button and a text field, editable while checked.
 */
public class BsonOptionToggle extends BsonOptionCheckButton {
    private Text text;

    public BsonOptionToggle(ImportWizard wizard, String option, String label, String help, boolean selected) {
        super(wizard, option, label, help, selected);
    }

    @Override
    public Button createButton(Composite parent) {
        Composite row = new Composite(parent, SWT.NONE);
        row.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        row.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        // The superclass builds the check button inside the row, so it sits beside the field; the
        // caller gets back the button, not the row.
        Button check = super.createButton(row);
        text = new Text(row, SWT.BORDER | SWT.SINGLE);
        text.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        text.setText(value);
        text.setEnabled(selected);
        // Stores the raw text on each edit; getOption trims it only when the option is built.
        text.addListener(SWT.Modify, e -> setValue(text.getText()));
        check.addListener(SWT.Selection, e -> text.setEnabled(check.getSelection()));
        return check;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Runs after super.setEnabled, which clears selected for an inapplicable option, so the
        // field also ends up disabled in that case.
        if (text != null && !text.isDisposed()) text.setEnabled(enabled && selected);
    }
}
