/*
 * Edits a unit's insertion mode through an enum chooser offering every InsertionMode constant. The
 * chosen mode is stored on the unit, the row is refreshed, and the parent's listeners are
 * notified.
 */
package app.utils.export;

import t3.utils.editing.EnumEditingSupport;

public class ModeEditingSupport extends EnumEditingSupport<InsertionMode> {
    final ImportUnitTable parent;

    public ModeEditingSupport(ImportUnitTable parent) {
        super(parent.viewer);
        this.parent = parent;
    }

    public InsertionMode[] getModes() {
        return InsertionMode.values();
    }

    @Override
    protected void setValue(Object element, InsertionMode mode) {
        ((TextImportUnit) element).setInsertionMode(mode);
        parent.viewer.update(element, null);
        parent.listeners.forEach(listener -> listener.changed(((TextImportUnit) element)));
    }

    @Override
    protected Integer getOrdinal(Object element) {
        return ((TextImportUnit) element).getInsertionMode().ordinal();
    }

    @Override
    public Object[] getValues() {
        return getModes();
    }

    /**
     * The editor works with the mode's ordinal, which is its index in the values array that
     * getValues returns.
     */
    @Override
    protected Object getValue(Object element) {
        return getOrdinal(element);
    }
}
