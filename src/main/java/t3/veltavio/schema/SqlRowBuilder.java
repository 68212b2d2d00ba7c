/*
 * Creates an empty row for a schema and fills it by column name; build returns that same row, not
 * a copy.
 */
package t3.veltavio.schema;

/**
 * Fills a row column by column.
 */
public class SqlRowBuilder
{
    private final SqlRow row;

    public SqlRowBuilder( SqlSchema schema )
    {
        this.row = new SqlRow( schema );
    }

    public SqlRowBuilder add( String column, SqlValue value )
    {
        row.setValue( column, value );
        return this;
    }

    public SqlRow build()
    {
        return row;
    }
}
