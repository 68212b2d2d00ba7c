/*
 * Lets a table cell edit a TextImportUnit's target database name: the edited value is stored as a
 * string, the row is refreshed in the parent's viewer, and the parent's listeners are then told
 * which unit changed.
 */
package app.utils.export;

import app.utils.FormatUtils;
import t3.utils.editing.CellEditingSupport;

public class DatabaseEditingSupport extends CellEditingSupport {
    final ImportUnitTable parent;
    public DatabaseEditingSupport(ImportUnitTable parent) {
        super(parent.viewer);
        this.parent = parent;
    }
    @Override
    protected Object getValue(Object element) {
        return ((TextImportUnit) element).getTargetDatabaseName();
    }
    @Override
    protected void setValue(Object element, Object value) {
        ((TextImportUnit) element).setTargetDatabaseName(FormatUtils.asString(value));
        parent.viewer.update(element, null);
        // Listeners run after the viewer update, so they see the row already showing the new name.
        parent.listeners.forEach(listener -> listener.changed(((TextImportUnit) element)));
    }
}
