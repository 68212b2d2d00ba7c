package t3.veltavio.schema;

import org.eclipse.jface.viewers.IStructuredContentProvider;

/**
 * The column rows of a SchemaPreviewModel; any other input shows no rows.
 */
public class SchemaContentProvider
    implements IStructuredContentProvider
{
    @Override
    public Object[] getElements( Object input )
    {
        return input instanceof SchemaPreviewModel ? ( (SchemaPreviewModel)input ).getItems().toArray() : new Object[0];
    }
}
