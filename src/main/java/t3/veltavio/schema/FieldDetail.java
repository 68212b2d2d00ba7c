package t3.veltavio.schema;

/**
 * A detail shown beside a column mapping, such as the native type of the column.
 */
public class FieldDetail
{
    private final Object value;

    public FieldDetail( Object value )
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public String toString()
    {
        return String.valueOf( value );
    }
}
