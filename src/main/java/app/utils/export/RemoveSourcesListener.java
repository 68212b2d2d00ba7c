/*
 * Forwards each click on the remove toolbar item to the JSON page, which deletes the units
 * selected in its table.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveSourcesListener extends SelectionAdapter {
    final JsonFilesPage page;

    RemoveSourcesListener(JsonFilesPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.removeSelectedSources();
    }
}
