package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;

/**
 * Takes the Other field as the delimiter when the Other radio is chosen.
 */
class OtherDelimiterButtonListener extends SelectionAdapter {

    final CsvFormatOptionsPage page;

    OtherDelimiterButtonListener(CsvFormatOptionsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        // Like a delimiter radio: choosing Other by hand switches the preset back to Custom.
        String text = page.otherDelimiterText.getText();
        if (page.otherButton.getSelection()) {
            page.presetCombo.select(0);
            if (!text.isEmpty()) page.csvOptions.delimiter = text.charAt(0);
        }
    }
}
