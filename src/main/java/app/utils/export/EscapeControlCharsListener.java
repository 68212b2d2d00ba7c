/*
 * Selection listener that keeps a CSV format page's isEscapeControlChars flag in step with its
 * checkbox, reading the button itself at each click rather than the event.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;

/**
 * Copies the escape control characters checkbox into the options.
 */
class EscapeControlCharsListener extends SelectionAdapter {

    final CsvFormatOptionsPage page;

    EscapeControlCharsListener(CsvFormatOptionsPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
        page.csvOptions.isEscapeControlChars = page.escapeControlsButton.getSelection();
    }
}
