package t3.veltavio.schema;

import t3.utils.document.FieldType;

/**
 * Where a column's values go in a document: the field name (dots make embedded documents) and the
 * field type, UNDEFINED meaning the type follows the value.
 */
public class ColumnMapping
{
    private final String fieldName;
    private final FieldType fieldType;

    public ColumnMapping( String fieldName, FieldType fieldType )
    {
        this.fieldName = fieldName;
        this.fieldType = fieldType;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public FieldType getFieldType()
    {
        return fieldType;
    }
}
