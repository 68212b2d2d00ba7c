/*
 * Shows each SchemaColumnItem row's getSqlType value, formatted by ConvertingColumnLabelProvider.
 */
package t3.veltavio.schema;

import java.util.function.Function;

public class SqlTypeColumnLabelProvider
    extends ConvertingColumnLabelProvider
{
    public SqlTypeColumnLabelProvider()
    {
        super( (Function<SchemaColumnItem, SqlType>)SchemaColumnItem::getSqlType );
    }
}
