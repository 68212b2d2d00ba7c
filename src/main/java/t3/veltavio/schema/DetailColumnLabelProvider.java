/*
 * Shows each SchemaColumnItem row's getDetail value, formatted by ConvertingColumnLabelProvider.
 */
package t3.veltavio.schema;

import java.util.function.Function;

public class DetailColumnLabelProvider
    extends ConvertingColumnLabelProvider
{
    public DetailColumnLabelProvider()
    {
        super( (Function<SchemaColumnItem, FieldDetail>)SchemaColumnItem::getDetail );
    }
}
