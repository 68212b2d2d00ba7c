/*
 * Shows each SchemaColumnItem row's field type through ConvertingColumnLabelProvider, but labels
 * the UNDEFINED type "Autodetect".
 */
package t3.veltavio.schema;

import java.util.function.Function;

import t3.utils.document.FieldType;

public class FieldTypeColumnLabelProvider
    extends ConvertingColumnLabelProvider
{
    public FieldTypeColumnLabelProvider()
    {
        super( (Function<SchemaColumnItem, FieldType>)SchemaColumnItem::getFieldType );
    }

    @Override
    public String getText( Object element )
    {
        // UNDEFINED is caught before formatting, so it never reaches FormatUtils; every other type
        // is formatted as usual.
        if ( ( (SchemaColumnItem)element ).getFieldType() == FieldType.UNDEFINED )
        {
            return "Autodetect";
        }

        return super.getText( element );
    }
}
