package t3.veltavio.schema;

import t3.utils.document.FieldType;
import t3.utils.properties.PropertyStore;

/**
 * A row of the column mapping table: a SQL column and the field it becomes. Edited names and types
 * are kept in the store, under "fields" and "types", by column name.
 */
public class SchemaColumnItem
{
    private final SqlColumn column;
    private final FieldDetail detail;
    private final PropertyStore store;
    private String fieldName;
    private FieldType fieldType;

    public SchemaColumnItem( SqlColumn column, FieldDetail detail, PropertyStore store )
    {
        this.column = column;
        this.detail = detail;
        this.store = store;
        this.fieldName = store.getChild( "fields" ).getProperty( getKey(), column.getMongoName() );
        String type = store.getChild( "types" ).getProperty( getKey(), column.getDataType().name() );
        this.fieldType = FieldType.valueOf( type );
    }

    public String getKey()
    {
        return column.getName();
    }

    public SqlType getSqlType()
    {
        return column.getSqlType();
    }

    public FieldDetail getDetail()
    {
        return detail;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName( String fieldName )
    {
        this.fieldName = fieldName;
        store.getChild( "fields" ).setProperty( getKey(), fieldName );
    }

    public FieldType getFieldType()
    {
        return fieldType;
    }

    public void setFieldType( FieldType fieldType )
    {
        this.fieldType = fieldType;
        store.getChild( "types" ).setProperty( getKey(), fieldType.name() );
    }

    /**
     * The column with this row's field name and type.
     */
    public SqlColumn toColumn()
    {
        return new SqlColumn( column.getName(), column.getSqlType(), fieldName, fieldType );
    }
}
