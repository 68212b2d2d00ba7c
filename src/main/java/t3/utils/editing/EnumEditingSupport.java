package t3.utils.editing;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * Editing of a cell by picking one of the values of an enum from a combo. The combo's value is the
 * index into getValues().
 */
public abstract class EnumEditingSupport<E extends Enum<E>> extends EditingSupport {

    protected EnumEditingSupport(ColumnViewer viewer) {
        super(viewer);
    }

    public abstract Object[] getValues();

    protected abstract Integer getOrdinal(Object element);

    protected abstract void setValue(Object element, E value);

    @Override
    protected CellEditor getCellEditor(Object element) {
        String[] labels = Arrays.stream(getValues()).map(String::valueOf).toArray(String[]::new);
        return new ComboBoxCellEditor((Composite) getViewer().getControl(), labels, SWT.READ_ONLY);
    }

    @Override
    protected boolean canEdit(Object element) {
        return true;
    }

    @Override
    protected Object getValue(Object element) {
        return getOrdinal(element);
    }

    /**
     * -1 (nothing picked) leaves the element as it is.
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void setValue(Object element, Object value) {
        int index = (Integer) value;
        if (index >= 0) {
            setValue(element, (E) getValues()[index]);
        }
    }
}
