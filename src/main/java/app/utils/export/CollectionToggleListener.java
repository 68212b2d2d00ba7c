/*
 * Keeps the collection text field's enabled state equal to its checkbox. ArchiveImportPage reads
 * that enabled state to decide whether a collection filter applies.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Listener to toggle the collection text field when its checkbox is clicked
 */
class CollectionToggleListener extends SelectionAdapter {
    final Button collectionCheckbox;

    final ArchiveImportPage page;

    CollectionToggleListener(ArchiveImportPage page, Button collectionCheckbox) {
        this.page = page;
        this.collectionCheckbox = collectionCheckbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.collectionText.setEnabled(collectionCheckbox.getSelection());
    }
}
