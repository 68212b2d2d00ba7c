/*
 * Builds a two-column panel. On the left is a column of radio buttons, one per ChoiceItem in list
 * order. On the right is a read-only, scrolling text that shows the description of the chosen
 * item. The chosen value is kept in value: setValue stores it, and showValue brings the buttons
 * and the description in line with it, matching items by Objects.equals on their values.
 * createContent applies any value that was set before the controls existed.
 */
package t3.utils.gui.wizard;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

import t3.utils.gui.ChoiceItem;
import t3.utils.gui.pages.WizardPage;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;
import t3.utils.properties.PropertyStore;

/**
 * A page of choices: one radio button per ChoiceItem and, beside them, the description of the
 * chosen one. Choosing a button calls setValue with the item's value.
 */
public abstract class ExportWizardPageBase extends WizardPage {

    private final List<ChoiceItem> choices;
    private final int descriptionColumns;
    private final int descriptionRows;
    /**
     * A LinkedHashMap keeps the choices in list order for showValue. It is keyed by item, so an
     * item equal to an earlier one replaces that entry, and the earlier button is then no longer
     * updated.
     */
    private final Map<ChoiceItem, Button> buttons = new LinkedHashMap<>();
    private Text descriptionText;
    private Object value;

    /**
     * The description area is sized for descriptionColumns characters by descriptionRows lines.
     */
    protected ExportWizardPageBase(String title, PropertyStore settings, List<ChoiceItem> choices,
            int descriptionColumns, int descriptionRows) {
        super(title, settings);
        this.choices = choices;
        this.descriptionColumns = descriptionColumns;
        this.descriptionRows = descriptionRows;
    }

    @Override
    protected void createContent(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutBuilder.fillDefaults().numColumns(2).spacing(15, 0).create());
        panel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());

        Composite buttonPanel = new Composite(panel, SWT.NONE);
        buttonPanel.setLayout(LayoutBuilder.fillDefaults().create());
        buttonPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(SWT.FILL, SWT.BEGINNING).create());
        for (ChoiceItem choice : choices) {
            Button button = new Button(buttonPanel, SWT.RADIO);
            button.setText(choice.getLabel());
            button.addListener(SWT.Selection, e -> {
                // SWT also sends Selection to the radio button being cleared, so only the newly
                // selected button changes the value.
                if (button.getSelection()) {
                    setValue(choice.getValue());
                    // The container's buttons reflect the current page, so they are refreshed only
                    // when this page is the current one.
                    if (isCurrentPage()) {
                        getContainer().updateButtons();
                    }
                }
            });
            buttons.put(choice, button);
        }

        descriptionText = new Text(panel, SWT.MULTI | SWT.WRAP | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
        descriptionText.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true)
                .hint(convertWidthInCharsToPixels(descriptionColumns), convertHeightInCharsToPixels(descriptionRows))
                .create());
        // Shows a value that was set before the controls existed, when showValue had returned
        // early.
        showValue(getValue());
    }

    protected void setValue(Object value) {
        this.value = value;
        showValue(value);
    }

    protected Object getValue() {
        return value;
    }

    private void showValue(Object value) {
        // Before createContent has run, the value is only kept; it is shown later, at the end of
        // createContent.
        if (descriptionText == null) {
            return;
        }
        // Cleared first, so a value that matches no item leaves every button off and the
        // description empty.
        descriptionText.setText("");
        buttons.forEach((choice, button) -> {
            // If two items share a value, both buttons are selected, and the description of the
            // later item is the one left showing.
            boolean chosen = Objects.equals(choice.getValue(), value);
            button.setSelection(chosen);
            if (chosen) {
                descriptionText.setText(choice.getDescription());
            }
        });
    }
}
