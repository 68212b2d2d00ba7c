package t3.veltavio.schema;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Edits the field name of a column row in place; an empty name is refused.
 */
public class FieldNameEditingSupport
    extends EditingSupport
{
    private final TextCellEditor editor;
    private Runnable changeListener = () -> {
    };

    public FieldNameEditingSupport( TableViewer viewer )
    {
        super( viewer );
        this.editor = new TextCellEditor( viewer.getTable() );
    }

    public FieldNameEditingSupport withChangeListener( Runnable listener )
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

    @Override
    protected Object getValue( Object element )
    {
        return ( (SchemaColumnItem)element ).getFieldName();
    }

    @Override
    protected void setValue( Object element, Object value )
    {
        String name = String.valueOf( value ).trim();
        SchemaColumnItem item = (SchemaColumnItem)element;
        if ( !name.isEmpty() && !name.equals( item.getFieldName() ) )
        {
            item.setFieldName( name );
            getViewer().update( element, null );
            changeListener.run();
        }
    }
}
