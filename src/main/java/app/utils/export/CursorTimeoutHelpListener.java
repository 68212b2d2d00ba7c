/*
 * Help-button listener that opens a popup explaining the cursor-timeout option. The popup is
 * parented to the summary page's shell and positioned from the given toolbar.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;

import t3.utils.gui.HelpPopup;

/**
 * Listener to open a help window for the cursor timeout option
 */
class CursorTimeoutHelpListener extends SelectionAdapter {
    final ToolBar toolBar;
    final ImportSummaryPage page;

    CursorTimeoutHelpListener(ImportSummaryPage page, ToolBar toolBar) {
        this.page = page;
        this.toolBar = toolBar;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Shell shell = HelpPopup.create(page.getShell(),
                "Disables MongoDB idle cursor timeout. This ensures a cursor never times out in the middle of an export operation.\n" +
                        "(Uncheck this if you encounter issues with zombie cursors after exporting)",
                400, 200, toolBar);
        // After creation the popup is made visible and given focus explicitly, so it appears in
        // front of the wizard.
        shell.setVisible(true);
        shell.setFocus();
    }
}
