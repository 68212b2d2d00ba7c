package t3.veltavio.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.veltavio.TableInfo;

/**
 * The ordered columns of a table or a query result, with the table they come from when known.
 */
public class SqlSchema
{
    private final TableInfo tableInfo;
    private final List<SqlColumn> columns = new ArrayList<>();
    private final Map<String, Integer> indexes = new HashMap<>();

    public SqlSchema()
    {
        this( null );
    }

    public SqlSchema( TableInfo tableInfo )
    {
        this.tableInfo = tableInfo;
    }

    public SqlColumn add( String name, SqlType type )
    {
        return add( new SqlColumn( name, type ) );
    }

    public SqlColumn add( SqlColumn column )
    {
        indexes.put( column.getName(), columns.size() );
        columns.add( column );
        return column;
    }

    public SqlColumn getColumn( int index )
    {
        return columns.get( index );
    }

    /**
     * The position of the named column, or -1.
     */
    public int indexOf( String name )
    {
        return indexes.getOrDefault( name, -1 );
    }

    public List<SqlColumn> getColumns()
    {
        return Collections.unmodifiableList( columns );
    }

    public int getColumnCount()
    {
        return columns.size();
    }

    public TableInfo getTableInfo()
    {
        return tableInfo;
    }

    public String getName()
    {
        return tableInfo == null ? null : tableInfo.getName();
    }

    /**
     * Catalog, schema and table name joined by dots, leaving out the parts a database lacks.
     */
    public String getId()
    {
        if ( tableInfo == null )
        {
            return columns.stream().map( SqlColumn::getName ).collect( Collectors.joining( "," ) );
        }
        return Stream.of( tableInfo.getCatalog(), tableInfo.getSchemaName(), tableInfo.getName() )
            .filter( Objects::nonNull ).collect( Collectors.joining( "." ) );
    }
}
