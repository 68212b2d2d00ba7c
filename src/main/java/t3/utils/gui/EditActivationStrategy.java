/*
 * Lets a cell editor open on a double click, on traversal, on activation from code, or on one
 * configured key pressed without modifiers. Any other event, a single click included, leaves the
 * cell closed.
 */
package t3.utils.gui;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;

/**
 * Cells open their editor on a double click, on the given key, on traversal or from code.
 */
public class EditActivationStrategy extends ColumnViewerEditorActivationStrategy {

    /**
     * Compared against the key event's keyCode.
     */
    private final int keyCode;

    public EditActivationStrategy(ColumnViewer viewer, int keyCode) {
        super(viewer);
        this.keyCode = keyCode;
    }

    @Override
    protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
        switch (event.eventType) {
            case ColumnViewerEditorActivationEvent.MOUSE_DOUBLE_CLICK_SELECTION:
            case ColumnViewerEditorActivationEvent.TRAVERSAL:
            case ColumnViewerEditorActivationEvent.PROGRAMMATIC:
                return true;
            case ColumnViewerEditorActivationEvent.KEY_PRESSED:
                // A stateMask of 0 means no modifier is held; if keyCode were SWT.F2, F2 alone
                // opens the editor but Shift+F2 does not.
                return event.keyCode == keyCode && event.stateMask == 0;
            default:
                return false;
        }
    }
}
