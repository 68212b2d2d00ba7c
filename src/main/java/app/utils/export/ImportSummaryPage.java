/*
 * Summary page that closes an import. buildSummary writes the target connection's name, asks the
 * wizard for its import options to add their own summary lines, and for a BSON import adds a note
 * when the wizard reports that users and roles are not restored. A row with a cursor-timeout
 * checkbox and a help button is created with the page, but it is shown and given layout space only
 * in collection mode, which can be set before or after the controls exist. The checkbox writes its
 * state straight into a field of this page.
 */
package app.utils.export;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.gui.ImageLoader;
import t3.utils.gui.wizard.SummaryWizardPage;
import t3.utils.layout.LayoutBuilder;
import t3.utils.layout.LayoutDataBuilder;

/**
 * The last import page: what the import will do, built from the wizard's unit. In collection mode
 * it also offers to disable the cursor timeout of the source collection's query.
 */
public class ImportSummaryPage extends SummaryWizardPage {
    final ImportWizard importWizard;
    private boolean collectionMode;
    /**
     * Starts true, and the checkbox is initialized from this value when the page is built.
     */
    boolean disableCursorTimeout = true;
    private Composite cursorOptions;

    ImportSummaryPage(ImportWizard importWizard) {
        super("Import Summary", importWizard.getPropertyStore());
        this.importWizard = importWizard;
    }

    @Override
    protected void createContent(Composite parent) {
        super.createContent(parent);
        cursorOptions = new Composite(parent, SWT.NONE);
        cursorOptions.setLayout(LayoutBuilder.fillDefaults().numColumns(2).create());
        cursorOptions.setLayoutData(LayoutDataBuilder.fillDefaults().create());
        Button timeout = new Button(cursorOptions, SWT.CHECK);
        timeout.setText("Disable cursor timeout");
        timeout.setSelection(disableCursorTimeout);
        timeout.addListener(SWT.Selection, e -> disableCursorTimeout = timeout.getSelection());
        ToolBar toolBar = new ToolBar(cursorOptions, SWT.FLAT);
        ToolItem help = new ToolItem(toolBar, SWT.PUSH);
        help.setImage(ImageLoader.getImage("/t3/utils/fc/16x16/help.png"));
        help.addSelectionListener(new CursorTimeoutHelpListener(this, toolBar));
        // Applies a collection mode set before the controls existed.
        showCursorOptions();
    }

    public void setCollectionMode(boolean collectionMode) {
        this.collectionMode = collectionMode;
        showCursorOptions();
    }

    /**
     * Does nothing before createContent, so setCollectionMode can come early and is applied there.
     */
    private void showCursorOptions() {
        if (cursorOptions != null && !cursorOptions.isDisposed()) {
            cursorOptions.setVisible(collectionMode);
            ((GridData) cursorOptions.getLayoutData()).exclude = !collectionMode;
            cursorOptions.getParent().layout();
        }
    }

    @Override
    protected String buildSummary() {
        StringBuilder summary = new StringBuilder();
        summary.append("Import into:\n\t").append(importWizard.sourceConnection.getName()).append("\n\n");
        importWizard.createImportOptions().generateImportSummary(summary);
        if (importWizard.format.isBson && importWizard.needsRestoreUsersWarning()) {
            summary.append("\nUsers and roles of the restored databases are not restored (--restoreDbUsersAndRoles is off).\n");
        }
        return summary.toString();
    }

    /** Finishing is offered only from this page. */
    @Override
    public boolean isPageComplete() {
        // Only this page being the current one lets the wizard finish, so pages reached earlier
        // cannot complete it.
        return isCurrentPage();
    }
}
