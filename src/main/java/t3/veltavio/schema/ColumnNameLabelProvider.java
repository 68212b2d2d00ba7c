package t3.veltavio.schema;

import java.util.function.Function;

/**
 * Column label showing the SQL column name.
 */
public class ColumnNameLabelProvider
    extends ConvertingColumnLabelProvider
{
    public ColumnNameLabelProvider()
    {
        super( (Function<SchemaColumnItem, String>)SchemaColumnItem::getKey );
    }
}
