/*
 * Stores its radio's delimiter in the page options once that radio is selected.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class DelimiterListener extends SelectionAdapter {

    final CsvFormatOptionsPage page;

    final Button button;
    final char delimiter;

    DelimiterListener(CsvFormatOptionsPage page, Button button, char delimiter){
        this.page = page;
        this.button = button;
        this.delimiter = delimiter;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // SWT also fires this event for the radio being deselected, so only the newly checked
        // radio acts.
        if (button.getSelection()) {
            // A manual choice resets the combo to Custom; select() called from code does not fire
            // CsvPresetListener.
            page.presetCombo.select(0);
            page.csvOptions.delimiter = delimiter;
        }
    }
}
