package app.utils.export;

import org.eclipse.swt.events.ModifyListener;

/**
 * Takes the typed character as the delimiter while the Other radio is chosen.
 */
class OtherDelimiterTextListener implements ModifyListener {

    final CsvFormatOptionsPage page;

    OtherDelimiterTextListener(CsvFormatOptionsPage page) {
        this.page = page;
    }

    @Override
    public void modifyText(org.eclipse.swt.events.ModifyEvent e) {
        String text = page.otherDelimiterText.getText();
        if (page.otherButton.getSelection() && !text.isEmpty()) page.csvOptions.delimiter = text.charAt(0);
    }
}
