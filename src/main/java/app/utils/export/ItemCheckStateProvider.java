/*
 * Drives the viewer's checkboxes: a unit is checked unless its state is CheckState.FALSE, and no
 * item is ever shown grayed.
 */
package app.utils.export;

import org.eclipse.jface.viewers.ICheckStateProvider;

import app.utils.CheckState;

public class ItemCheckStateProvider implements ICheckStateProvider {
    @Override
    public boolean isChecked(Object element) {
        return !((TextImportUnit) element).getState().equals(CheckState.FALSE);
    }
    @Override
    public boolean isGrayed(Object element) {
        return false;
    }
}
