package t3.veltavio.schema;

import java.util.function.Function;

import org.eclipse.jface.viewers.ColumnLabelProvider;

import app.utils.FormatUtils;

/**
 * Shows the value the converter pulls from each SchemaColumnItem row, formatted by FormatUtils.
 */
public class ConvertingColumnLabelProvider
    extends ColumnLabelProvider
{
    protected final Function converter;

    public ConvertingColumnLabelProvider( Function converter )
    {
        this.converter = converter;
    }

    @Override
    public String getText( Object element )
    {
        // Rows must be SchemaColumnItem; any other element throws ClassCastException.
        return app.utils.FormatUtils.format( converter.apply( (SchemaColumnItem)element ) );
    }
}
