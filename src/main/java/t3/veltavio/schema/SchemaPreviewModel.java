/*
 * Builds one editable row per table column, then turns a sample of the table's rows into documents
 * under the mapping those rows choose. Every item shares the given PropertyStore, so their edits
 * persist through it. convertRows narrows the schema to the chosen items, reads at most max rows
 * with a SELECT from the connection's statement builder, and converts each row with
 * ValueConverter. If any row fails, it reports per-field errors and returns no documents.
 */
package t3.veltavio.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.veltavio.ColumnMapper;
import app.veltavio.SqlConnection;
import app.veltavio.SqlCursor;
import app.veltavio.StatementBuilder;
import app.veltavio.ValueConverter;
import t3.utils.document.Document;
import t3.utils.document.DocumentConversionException;
import t3.utils.export.sqlmongo.WrappedExportException;
import t3.utils.properties.PropertyStore;

/**
 * The column rows of one table and the documents its first rows become under them.
 */
public class SchemaPreviewModel
{
    private final SqlConnection connection;
    private final SqlSchema schema;
    private final List<SchemaColumnItem> items = new ArrayList<>();

    public SchemaPreviewModel( SqlConnection connection, SqlSchema schema, PropertyStore store )
    {
        this.connection = connection;
        this.schema = schema;
        for ( SqlColumn column : schema.getColumns() )
        {
            // The detail shows the column's type in the SQL dialect of the connection's profile.
            FieldDetail detail = new FieldDetail( column.getSqlType().toNativeSqlType( connection.getConnectionProfile().getSqlFormat() ) );
            items.add( new SchemaColumnItem( column, detail, store ) );
        }
    }

    public List<SchemaColumnItem> getItems()
    {
        // The list is read-only, but the items in it can still be edited.
        return Collections.unmodifiableList( items );
    }

    /**
     * The table's schema with only the given rows' columns, mapped as the rows say.
     */
    public SqlSchema buildSchema( List items )
    {
        // The narrowed schema keeps the original TableInfo, so its getName still gives the table
        // name that convertRows selects from.
        SqlSchema selected = new SqlSchema( schema.getTableInfo() );
        for ( Object item : items )
        {
            // Columns follow the order of the given list, not the table order. Each element must
            // be a SchemaColumnItem, or a ClassCastException follows.
            selected.add( ( (SchemaColumnItem)item ).toColumn() );
        }
        return selected;
    }

    /**
     * Reads at most max rows and converts them. Rows the error policy stops on are collected: the
     * failing fields and their errors end in a DocumentConversionException.
     */
    public List convertRows( List items, int max, RowToDocumentOptions options )
        throws DocumentConversionException
    {
        SqlSchema selected = buildSchema( items );
        // When no column is chosen, no query is sent and an empty list returns.
        if ( selected.getColumnCount() == 0 )
        {
            return Collections.emptyList();
        }
        StatementBuilder builder = connection.getStatementBuilder();
        builder.setTableSchema( selected );
        // The SELECT names columns by their SQL names; the field names only matter during
        // conversion.
        List<String> names = selected.getColumns().stream().map( SqlColumn::getName ).collect( Collectors.toList() );
        List<Document> documents = new ArrayList<>();
        Map<String, String> errors = new LinkedHashMap<>();
        // The cursor closes when the loop ends or an exception leaves it.
        try ( SqlCursor cursor = connection.query( builder.buildSelect( selected.getName(), Collections.emptyList(), names, max ), new ArrayList<>() ) )
        {
            while ( cursor.hasNext() )
            {
                SqlRow row = cursor.next().build();
                try
                {
                    // A null result is dropped, so the list can hold fewer documents than rows
                    // read.
                    Document document = ValueConverter.toDocumentWith( row, options );
                    if ( document != null )
                    {
                        documents.add( document );
                    }
                }
                catch ( WrappedExportException e )
                {
                    // The exception does not say which field failed, so collectErrors converts
                    // each field alone to find out.
                    collectErrors( row, errors );
                }
            }
        }
        // Any failure discards every converted document, so the preview either fully succeeds or
        // throws.
        if ( !errors.isEmpty() )
        {
            throw new DocumentConversionException( "Conversion failed for " + errors.keySet(), errors );
        }
        return documents;
    }

    private static void collectErrors( SqlRow row, Map<String, String> errors )
    {
        // Converts each non-null value with its column's mapping and records RuntimeException
        // messages by field name. putIfAbsent keeps the first message: if rows 1 and 3 both fail
        // on field "age", only row 1's error is kept.
        SqlValue[] values = row.getValues();
        for ( int i = 0; i < values.length; i++ )
        {
            SqlColumn column = row.getSchema().getColumn( i );
            if ( values[i] != null && !values[i].isNull() )
            {
                try
                {
                    values[i].toValue( ColumnMapper.map( column ) );
                }
                catch ( RuntimeException e )
                {
                    // String.valueOf records the text "null" when the exception has no message.
                    errors.putIfAbsent( column.getMongoName(), String.valueOf( e.getMessage() ) );
                }
            }
        }
    }
}
