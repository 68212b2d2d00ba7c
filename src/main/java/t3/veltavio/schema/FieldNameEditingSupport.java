/*
 * Edits a column row's field name with a text cell editor, trimming the input and storing it only
 * when it is non-empty and new.
 */
package t3.veltavio.schema;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;

/**
 * Edits the field name of a column row in place; an empty name is refused.
 */
public class FieldNameEditingSupport
    extends ItemEditingSupport
{
    public FieldNameEditingSupport( TableViewer viewer )
    {
        super( viewer, new TextCellEditor( viewer.getTable() ) );
    }

    @Override
    protected Object getValue( Object element )
    {
        return ( (SchemaColumnItem)element ).getFieldName();
    }

    @Override
    protected void setValue( Object element, Object value )
    {
        // String.valueOf turns a null editor value into the text "null" instead of failing, and "
        // a " is stored as "a".
        String name = String.valueOf( value ).trim();
        SchemaColumnItem item = (SchemaColumnItem)element;
        // An unchanged name causes no store write and no listener call.
        if ( !name.isEmpty() && !name.equals( item.getFieldName() ) )
        {
            item.setFieldName( name );
            changed( element );
        }
    }
}
