/*
 * Reacts to the preset combo by recording the chosen item name in page.csvOptions. For any real
 * preset it also copies that CSVFormat's delimiter, quote character and record separator into both
 * the widgets and the options. The escape, null and header checkboxes are left unchanged.
 */
package app.utils.export;


import org.apache.commons.csv.CSVFormat;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;


class CsvPresetListener extends SelectionAdapter {

    final CsvFormatOptionsPage page;

    CsvPresetListener(CsvFormatOptionsPage page){
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        // The name is stored even for Custom, so applyOptions can restore the same combo entry
        // later.
        page.csvOptions.csvPreset = page.presetCombo.getItem(page.presetCombo.getSelectionIndex());

        // Index 0 is reserved for Custom -> only apply a format for indexes above 0
        if (page.presetCombo.getSelectionIndex() > 0) {
            var format = CSVFormat.valueOf(page.presetCombo.getItem(page.presetCombo.getSelectionIndex()));

            // Select the matching delimiter radio alone; a delimiter without one goes to Other
            page.delimiterButtons.values().forEach(b -> b.setSelection(false));
            var button = page.delimiterButtons.get(format.getDelimiter());
            // Other is checked exactly when no radio matches; for example, TDF's tab delimiter has
            // a TAB radio, so Other stays clear.
            page.otherButton.setSelection(button == null);
            if (button != null) {
                button.setSelection(true);
            } else {
                page.otherDelimiterText.setText(String.valueOf(format.getDelimiter()));
            }
            page.csvOptions.delimiter = format.getDelimiter();

            // Encapsulator character
            if (format.getQuoteCharacter() != null) {
                page.encapsulatorText.setText(String.valueOf(format.getQuoteCharacter()));
            } else {
                page.encapsulatorText.setText("");
            }
            page.csvOptions.encapsulator = format.getQuoteCharacter();

            // ---- Record separator
            if (format.getRecordSeparator().equals("\r\n")) {
                page.recordSeparatorCombo.select(1);
                page.csvOptions.isUnixLF = false;
            } else {
                page.recordSeparatorCombo.select(0);
                page.csvOptions.isUnixLF = true;
            }
        }
    }
}
