/*
 * Copies the summary page's "Disable cursor timeout" checkbox state into the wizard each time the
 * user toggles it; a programmatic setSelection on the button does not fire this listener.
 */
package app.utils.export;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CursorTimeoutListener extends SelectionAdapter
{
    final ExportSummaryPage summaryPage;

    /**
     * Instantiates a new cursor timeout listener.
     *
     * @param summaryPage the summary page
     */
    CursorTimeoutListener(final ExportSummaryPage summaryPage)
    {
	super();
	this.summaryPage = summaryPage;
    }

    @Override
    public void widgetSelected(final SelectionEvent event)
    {
	this.summaryPage.wizard.disableCursorTimeout = this.summaryPage.cursorTimeoutCheck.getSelection();
    }
}
