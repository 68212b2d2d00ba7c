package t3.veltavio.schema;

import java.util.function.Function;

/**
 * Column label showing the field name a column maps to.
 */
public class FieldNameColumnLabelProvider
    extends ConvertingColumnLabelProvider
{
    public FieldNameColumnLabelProvider()
    {
        super( (Function<SchemaColumnItem, String>)SchemaColumnItem::getFieldName );
    }
}
