package t3.veltavio.schema;

import t3.utils.document.FieldType;

/**
 * A column of a SQL table and the document field it maps to. The field name starts as the column
 * name and the field type as UNDEFINED, which means the type follows the value.
 */
public class SqlColumn
{
    private final String name;
    private final SqlType sqlType;
    private final String mongoName;
    private final FieldType dataType;

    public SqlColumn( String name, SqlType sqlType )
    {
        this( name, sqlType, name, FieldType.UNDEFINED );
    }

    public SqlColumn( String name, SqlType sqlType, String mongoName, FieldType dataType )
    {
        this.name = name;
        this.sqlType = sqlType;
        this.mongoName = mongoName;
        this.dataType = dataType;
    }

    public String getName()
    {
        return name;
    }

    public SqlType getSqlType()
    {
        return sqlType;
    }

    public String getMongoName()
    {
        return mongoName;
    }

    public FieldType getDataType()
    {
        return dataType;
    }

    @Override
    public String toString()
    {
        return name + " " + sqlType;
    }
}
