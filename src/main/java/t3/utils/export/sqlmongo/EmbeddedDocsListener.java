/*
 * Copies the embedded-document checkbox state into the panel's import settings and rebuilds the
 * JSON preview each time the checkbox is toggled.
 */
package t3.utils.export.sqlmongo;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmbeddedDocsListener extends SelectionAdapter {
    final SchemaExplorerPanel panel;

    EmbeddedDocsListener(SchemaExplorerPanel panel) {
        super();
        this.panel = panel;
    }
    @Override
    public void widgetSelected(SelectionEvent evt) {
        panel.importSettings.setAllowSubDocuments(panel.embeddedDocsCheckbox.getSelection());
        panel.regeneratePreview();
    }
}
