/*
 * Base for the column-table editors. One cell editor serves every row, and every row is editable.
 * Subclasses call changed after writing a value, so the viewer redraws that row and then the one
 * registered listener runs.
 */
package t3.veltavio.schema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Edits one property of the column rows in place and tells the listener after each change.
 */
abstract class ItemEditingSupport
    extends EditingSupport
{
    private final CellEditor editor;
    /**
     * The no-op default lets changed run before any listener is set. withChangeListener replaces
     * it instead of adding to it, so only the last listener runs.
     */
    private Runnable changeListener = () -> {
    };

    ItemEditingSupport( TableViewer viewer, CellEditor editor )
    {
        super( viewer );
        this.editor = editor;
    }

    public ItemEditingSupport withChangeListener( Runnable listener )
    {
        this.changeListener = listener;
        return this;
    }

    @Override
    protected CellEditor getCellEditor( Object element )
    {
        return editor;
    }

    @Override
    protected boolean canEdit( Object element )
    {
        return true;
    }

    protected void changed( Object element )
    {
        // Null properties make the viewer refresh the whole row.
        getViewer().update( element, null );
        changeListener.run();
    }
}
