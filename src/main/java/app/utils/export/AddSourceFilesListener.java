/*
 * Forwards each click on the JSON page's add-files toolbar item to its no-argument addSourceFiles,
 * which opens the file dialog.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSourceFilesListener extends SelectionAdapter {
    final JsonFilesPage page;

    AddSourceFilesListener(JsonFilesPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.addSourceFiles();
    }
}
