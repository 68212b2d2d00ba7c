package t3.veltavio.schema;

import java.util.function.Function;

/**
 * Column label showing the field name a column maps to.
 */
public class BaseColumnLabelProvider
    extends ConvertingColumnLabelProvider
{
    public BaseColumnLabelProvider()
    {
        super( (Function<SchemaColumnItem, String>)SchemaColumnItem::getFieldName );
    }
}
