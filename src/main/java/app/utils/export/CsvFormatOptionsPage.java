/*
 * Builds the wizard page for CSV export settings and keeps a CsvOptions object as its model.
 * createContent lays out the preset combo, the delimiter radios with an Other field, the
 * encapsulator field, the record separator combo and three checkboxes, and gives each control its
 * own listener object; those listeners write straight into page.csvOptions. applyOptions copies a
 * CsvOptions into the widgets, so it only works after createContent has created them.
 * performFinish writes the model back to the page settings.
 */
package app.utils.export;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.export.formatoptions.CsvOptions;
import t3.utils.export.formatoptions.DelimiterOption;
import t3.utils.gui.pages.WizardPage;
import t3.utils.properties.PropertyStore;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * Wizard page for choosing the CSV format options
 */
public class CsvFormatOptionsPage extends WizardPage {
    /**
     * Loaded from the page settings; listeners read this field on every event, so replacing it
     * through setCsvOptions sends all later edits to the new object.
     */
    CsvOptions csvOptions = new CsvOptions(getSettings());

    /**
     * Controls
     */
    Map<Character, Button> delimiterButtons;

    // Other...
    Button otherButton;
    /**
     * Shows the delimiter whenever it has no radio button of its own, as set by applyOptions and
     * CsvPresetListener.
     */
    Text otherDelimiterText;

    // Text field for encapsulation character
    Text encapsulatorText;

    // Record separator
    Combo recordSeparatorCombo;

    // Pre-set
    Combo presetCombo;

    Button escapeControlsButton;
    Button nullAsEmptyButton;
    Button columnHeadersButton;


    public CsvFormatOptionsPage(PropertyStore host) {
        super("Choose CSV format options", host);
    }


    @Override
    protected LayoutBuilder createLayoutSettings() {
        return LayoutBuilder.defaults().margins(10, 10);
    }

    @Override
    protected void createContent(Composite container) {

        // ---- Create pre-set row
        var presetRow = new Composite(container, SWT.NONE);
        presetRow.setLayout(LayoutBuilder.defaults().margins(0, 0).columns(2).create());

        new Label(presetRow, SWT.NONE).setText("CSV Settings Preset:");
        presetCombo = new Combo(presetRow, SWT.DROP_DOWN | SWT.READ_ONLY);
        presetCombo.setLayoutData(LayoutDataBuilder.fill().create());

        // Add formats from commons CSV formats
        String[] formats = Arrays.stream(CSVFormat.Predefined.values()).map(String::valueOf).toArray(String[]::new);
        // Items are the enum names of CSVFormat.Predefined, so CsvPresetListener can turn a
        // selected item back into a format with CSVFormat.valueOf.
        presetCombo.setItems(formats);
        // Inserting Custom at index 0 shifts every preset up by one, so index 0 means no preset;
        // CsvPresetListener and DelimiterListener both rely on this.
        presetCombo.add("Custom", 0);
        presetCombo.select(0);
        presetCombo.addSelectionListener(new CsvPresetListener(this));

        // Delimiters
        Group delimiterGroup = new Group(container, SWT.SHADOW_NONE);
        delimiterGroup.setText("Choose delimiters");
        delimiterGroup.setLayoutData(LayoutDataBuilder.fill().align(SWT.FILL, SWT.FILL).grab(true, false).create());
        delimiterGroup.setLayout(LayoutBuilder.defaults().columns(2).equalWidth(false).spacing(20, 5).create());

        // Create radio buttons
        DelimiterOption[] delimiters = new DelimiterOption[]{
                DelimiterOption.COMMA,
                DelimiterOption.SEMICOLON,
                DelimiterOption.TAB,
                DelimiterOption.SPACE,
                DelimiterOption.DOT,
                DelimiterOption.AMPERSAND,
                DelimiterOption.DASH,
                DelimiterOption.SLASH,
        };

        // Keyed by delimiter character so applyOptions and CsvPresetListener can find the radio
        // for a given char; a char with no entry, such as '|', falls back to Other.
        delimiterButtons = new HashMap<>();
        for (DelimiterOption option : delimiters) {
            Button csvDelimiterButton = new Button(delimiterGroup, SWT.RADIO);
            csvDelimiterButton.setLayoutData(LayoutDataBuilder.defaults().grab(false, true).align(SWT.LEFT, SWT.FILL).create());
            csvDelimiterButton.setText(option.getDescription());
            char delimiter = option.getDelimiter();
            // Each listener captures its own button and character, so one listener class serves
            // all eight radios.
            csvDelimiterButton.addSelectionListener(new DelimiterListener(this, csvDelimiterButton, delimiter));

            delimiterButtons.put(delimiter, csvDelimiterButton);
        }

        // Other
        otherButton = new Button(delimiterGroup, SWT.RADIO);
        otherButton.setText("Other:");
        otherButton.setLayoutData(LayoutDataBuilder.defaults().grab(false, true).align(SWT.LEFT, SWT.FILL).create());

        otherDelimiterText = new Text(delimiterGroup, SWT.BORDER);
        otherDelimiterText.setLayoutData(LayoutDataBuilder.fill().align(SWT.LEFT, SWT.CENTER).grab(false, false).create());
        // A delimiter is a single character, so one is the most the field accepts.
        otherDelimiterText.setTextLimit(1);
        otherDelimiterText.addModifyListener(new OtherDelimiterTextListener(this));

        otherButton.addSelectionListener(new OtherDelimiterButtonListener(this));

        //------ Row for encapsulator character
        var encapsulatorRow = new Composite(container, SWT.NONE);
        encapsulatorRow.setLayout(LayoutBuilder.defaults().margins(0, 0).columns(2).create());
        new Label(encapsulatorRow, SWT.NONE).setText("Encapsulate complex values with:");
        encapsulatorText = new Text(encapsulatorRow, SWT.BORDER);
        encapsulatorText.setTextLimit(1);
        encapsulatorText.setLayoutData(LayoutDataBuilder.fill().hint(50, SWT.DEFAULT).create());
        // Listen for edits
        encapsulatorText.addKeyListener(new EncapsulatorKeyListener(this));

        //------ Row for record separator (Unix or Windows)
        var recordLFRow = new Composite(container, SWT.NONE);
        recordLFRow.setLayout(LayoutBuilder.defaults().margins(0, 0).columns(2).create());

        new Label(recordLFRow, SWT.NONE).setText("Record Separator:");
        recordSeparatorCombo = new Combo(recordLFRow, SWT.DROP_DOWN | SWT.READ_ONLY);
        // Order matters: index 0 is Unix and index 1 is Windows, matching isUnixLF in applyOptions
        // and the record separator handling in CsvPresetListener.
        recordSeparatorCombo.setItems(new String[]{"Unix (\\n)", "Windows (\\r\\n)"});
        recordSeparatorCombo.setLayoutData(LayoutDataBuilder.fill().create());
        recordSeparatorCombo.addSelectionListener(new RecordSeparatorListener(this));

        //------ Checkbox: use this to escape control characters in strings
        escapeControlsButton = new Button(container, SWT.CHECK);
        escapeControlsButton.setText("Escape control characters in strings (with \\)");
        escapeControlsButton.addSelectionListener(new EscapeControlCharsListener(this));

        //------ Checkbox: use to export null values as blanks
        nullAsEmptyButton = new Button(container, SWT.CHECK);
        nullAsEmptyButton.setText("Leave null fields empty");
        nullAsEmptyButton.addSelectionListener(new NullAsEmptyListener(this));

        //------ Checkbox: add column headers
        columnHeadersButton = new Button(container, SWT.CHECK);
        columnHeadersButton.setText("Add column headers");
        columnHeadersButton.addSelectionListener(new ColumnHeadersListener(this));

        // ------ Apply parsed options
        applyOptions(csvOptions);


        // Every control holds a value after applyOptions, so the page can finish without further
        // input.
        setPageComplete(true);
    }

    /**
     * Copies a CsvOptions into the widgets without touching the model; it is called by
     * createContent and setCsvOptions and needs every control created first. Radio selections are
     * cleared first because SWT does not deselect sibling radios when setSelection is called from
     * code. Example: delimiter ';' checks the SEMICOLON radio, while delimiter '|' has no map
     * entry, so Other is checked and its text becomes "|".
     */
    protected final void applyOptions(CsvOptions options) {
        // Clear all delimiter selections
        delimiterButtons.values().forEach(b -> b.setSelection(false));
        otherButton.setSelection(false);

        if (delimiterButtons.containsKey(options.delimiter)) {
            delimiterButtons.get(options.delimiter).setSelection(true);
        } else {
            otherButton.setSelection(true);
            otherDelimiterText.setText(String.valueOf(options.delimiter));
        }

        // A null encapsulator shows as an empty field.
        encapsulatorText.setText(options.encapsulator == null ? "" : String.valueOf(options.encapsulator));
        // isUnixLF true selects index 0 (\n); false selects index 1 (\r\n).
        recordSeparatorCombo.select(options.isUnixLF ? 0 : 1);

        escapeControlsButton.setSelection(options.isEscapeControlChars);
        nullAsEmptyButton.setSelection(options.exportNullFieldsAsEmptyStrings);

        columnHeadersButton.setSelection(options.isAddColHeaders);

        // Looks up the stored preset name among the combo items; a null or unknown name matches
        // nothing and selects Custom at index 0.
        var selectedPreset = Arrays.stream(presetCombo.getItems()).filter(i -> i.equals(options.csvPreset)).findAny().orElse("Custom");
        presetCombo.select(presetCombo.indexOf(selectedPreset));
    }

    public CsvOptions getCsvOptions() {
        return csvOptions;
    }

    /**
     * Replaces the model and refreshes the widgets from it, so the page must already be built.
     */
    final void setCsvOptions(CsvOptions options) {
        this.csvOptions = options;
        this.applyOptions(options);
    }

    @Override
    public boolean performFinish() {
        var finished = super.performFinish();

        // Settings are saved only when the superclass reports that finishing succeeded.
        if (finished){
            csvOptions.save(getSettings());
        }

        return finished;
    }


}
