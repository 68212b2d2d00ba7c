/*
 * Stores the validate-JSON checkbox state on the JSON page and applies it to every unit already
 * listed, so existing units match the value that new file units receive.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ValidateJsonListener extends SelectionAdapter {
    final Button validateCheckbox;
    final JsonFilesPage page;

    ValidateJsonListener(JsonFilesPage page, Button validateCheckbox) {
        this.page = page;
        this.validateCheckbox = validateCheckbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.validateJson = validateCheckbox.getSelection();
        page.dumpUnits.forEach(u -> u.setValidateJson(page.validateJson));
    }
}
