/*
 * Base for column editing that gives every cell a plain text editor on the viewer's control and
 * allows every edit; subclasses read and write the value.
 */
package t3.utils.editing;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;

/**
 * Text editing of a column's cells; subclasses read and write the value.
 */
public abstract class CellEditingSupport extends EditingSupport {

    protected CellEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    @Override
    protected CellEditor getCellEditor(Object element) {
        // A new editor is made for each edit. The viewer's control must be a Composite.
        return new TextCellEditor((Composite) getViewer().getControl());
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }
}
