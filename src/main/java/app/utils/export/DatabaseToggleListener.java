/*
 * Applies the database checkbox to the archive filter widgets: the database text follows it, and
 * the collection checkbox and text are usable only while it is checked.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Listener to toggle the text fields when a filter checkbox is clicked
 */
class DatabaseToggleListener extends SelectionAdapter {
    final Button databaseCheckbox;
    final Button collectionCheckbox;
    final ArchiveImportPage page;

    DatabaseToggleListener(ArchiveImportPage page, Button databaseCheckbox, Button collectionCheckbox) {
        this.page = page;
        this.databaseCheckbox = databaseCheckbox;
        this.collectionCheckbox = collectionCheckbox;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        page.databaseText.setEnabled(databaseCheckbox.getSelection());
        collectionCheckbox.setEnabled(databaseCheckbox.getSelection());
        // The collection text needs both boxes checked. Unchecking the database box disables it
        // even if the collection box stays checked, and checking the database box again restores
        // it.
        page.collectionText.setEnabled(collectionCheckbox.getSelection() && databaseCheckbox.getSelection());
    }
}
