/*
 * Forwards each click on the clipboard toolbar item to the JSON page's addFromClipboard, which
 * adds the clipboard text as a new source.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClipboardSourceListener extends SelectionAdapter {
    final JsonFilesPage page;

    ClipboardSourceListener(JsonFilesPage page) {
        this.page = page;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.addFromClipboard();
    }
}
