/*
 * Keeps the shared CSV options in step with the page's checkbox: each selection event copies the
 * button's current state into the options object.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;

/**
 * Copies the null-as-empty checkbox into the options.
 */
class NullAsEmptyListener extends SelectionAdapter {

    final CsvFormatOptionsPage page;

    NullAsEmptyListener(CsvFormatOptionsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        page.csvOptions.exportNullFieldsAsEmptyStrings = page.nullAsEmptyButton.getSelection();
    }
}
