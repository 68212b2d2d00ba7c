/*
 * Lets a column row's MongoDB field type be picked from a read-only combo box and writes the
 * chosen type back to the row.
 */
package t3.veltavio.schema;

import java.util.Arrays;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;

import app.utils.FormatUtils;
import t3.utils.document.DocumentImportMode;
import t3.utils.document.FieldType;

/**
 * Picks the MongoDB type of a column row from the types SQL values can become.
 */
public class MongoTypeEditingSupport
    extends ItemEditingSupport
{
    /**
     * The combo items, getValue and setValue all use positions in this array, so its order fixes
     * the item order. NULL is excluded even if it is importable.
     */
    private static final FieldType[] TYPES = Arrays.stream( FieldType.values() )
        .filter( type -> type != FieldType.NULL && DocumentImportMode.isImportable( type ) ).toArray( FieldType[]::new );

    public MongoTypeEditingSupport( TableViewer viewer )
    {
        // UNDEFINED appears as "Autodetect" because it lets the type follow the value. Every other
        // type uses its formatted name.
        super( viewer, new ComboBoxCellEditor( viewer.getTable(), Arrays.stream( TYPES )
            .map( type -> type == FieldType.UNDEFINED ? "Autodetect" : FormatUtils.format( type ) ).toArray( String[]::new ),
            SWT.READ_ONLY ) );
    }

    @Override
    protected Object getValue( Object element )
    {
        // A row type that is not in TYPES gives -1.
        return Arrays.asList( TYPES ).indexOf( ( (SchemaColumnItem)element ).getFieldType() );
    }

    @Override
    protected void setValue( Object element, Object value )
    {
        int index = (Integer)value;
        SchemaColumnItem item = (SchemaColumnItem)element;
        // -1 means no item is selected. That case, and picking the current type again, change
        // nothing.
        if ( index >= 0 && TYPES[index] != item.getFieldType() )
        {
            item.setFieldType( TYPES[index] );
            changed( element );
        }
    }
}
