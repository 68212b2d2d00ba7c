/*
 * Copies the column headers checkbox into the page's current CSV options each time the user
 * toggles it.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;

/**
 * Copies the column headers checkbox into the options.
 */
class ColumnHeadersListener extends SelectionAdapter {

    final CsvFormatOptionsPage page;

    ColumnHeadersListener(CsvFormatOptionsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        // Reads page.csvOptions at event time, so after setCsvOptions the value goes to the new
        // options object.
        page.csvOptions.isAddColHeaders = page.columnHeadersButton.getSelection();
    }
}
