package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;

/**
 * Copies the record separator choice into the options.
 */
class RecordSeparatorListener extends SelectionAdapter {

    final CsvFormatOptionsPage page;

    RecordSeparatorListener(CsvFormatOptionsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        // Item 0 is Unix (\\n), item 1 Windows (\\r\\n).
        page.csvOptions.isUnixLF = page.recordSeparatorCombo.getSelectionIndex() == 0;
    }
}
