/*
 * Adapts a Runnable to an SWT selection listener by running it on each widget selection; the panel
 * uses it for its arrow buttons.
 */
package t3.utils.export.sqlmongo;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

final class RunnableSelectionListener extends SelectionAdapter {
    final Runnable action;

    RunnableSelectionListener(Runnable action) {
        super();
        this.action = action;
    }
    @Override
    public void widgetSelected(SelectionEvent evt) {
        action.run();
    }
}
