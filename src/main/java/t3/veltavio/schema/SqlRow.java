/*
 * Holds one SqlValue slot per schema column and finds the slot for a name through the schema, so
 * reading or writing an unknown column throws at once.
 */
package t3.veltavio.schema;

/**
 * One row: a value per column of its schema, in column order.
 */
public class SqlRow
{
    private final SqlSchema schema;
    private final SqlValue[] values;

    public SqlRow( SqlSchema schema )
    {
        this.schema = schema;
        // The array is sized from the column count at construction, so columns added to the schema
        // later have no slot. Slots that are never set stay null.
        this.values = new SqlValue[schema.getColumnCount()];
    }

    public void setValue( String column, SqlValue value )
    {
        values[indexOf( column )] = value;
    }

    public SqlValue get( String column )
    {
        return values[indexOf( column )];
    }

    private int indexOf( String column )
    {
        int index = schema.indexOf( column );
        if ( index < 0 )
        {
            throw new IllegalArgumentException( "No column " + column );
        }
        return index;
    }

    public SqlValue[] getValues()
    {
        // Returns the backing array itself, so writes to it change the row.
        return values;
    }

    public SqlSchema getSchema()
    {
        return schema;
    }
}
