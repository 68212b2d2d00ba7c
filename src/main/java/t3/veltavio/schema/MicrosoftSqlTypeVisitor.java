/*
 * Maps each SqlType to a SQL Server column type name. SqlType.visit calls one of the Type methods,
 * each of which returns the string from the matching Name method. None of the names depend on a
 * SqlFormat.
 */
package t3.veltavio.schema;

class MicrosoftSqlTypeVisitor
    implements SqlTypeVisitor
{
    final SqlType type;

    MicrosoftSqlTypeVisitor( SqlType type )
    {
        this.type = type;
    }

    public String textName()
    {
        return "NVARCHAR(MAX)";
    }

    public String boolName()
    {
        return "BIT";
    }

    public String bytesName()
    {
        return "VARBINARY(MAX)";
    }

    /**
     * VARBINARY(12) holds up to 12 bytes of binary data.
     */
    public String objectIdName()
    {
        return "VARBINARY(12)";
    }

    /**
     * DATETIME2(3) stores fractional seconds to three digits, which is millisecond precision.
     */
    public String timestampName()
    {
        return "DATETIME2(3)";
    }

    public String doubleName()
    {
        return "DOUBLE PRECISION";
    }

    public String int32Name()
    {
        return "INTEGER";
    }

    /**
     * JSON gets the same type as text, NVARCHAR(MAX), so JSON values are stored as plain Unicode
     * text.
     */
    public String jsonName()
    {
        return "NVARCHAR(MAX)";
    }

    public String int64Name()
    {
        return "BIGINT";
    }

    /**
     * The Type methods only wrap the Name methods; change a name in its Name method so that both
     * stay in step.
     */
    @Override
    public Object int64Type()
    {
        return int64Name();
    }

    @Override
    public Object jsonType()
    {
        return jsonName();
    }

    @Override
    public Object int32Type()
    {
        return int32Name();
    }

    @Override
    public Object doubleType()
    {
        return doubleName();
    }

    @Override
    public Object timestampType()
    {
        return timestampName();
    }

    @Override
    public Object objectIdType()
    {
        return objectIdName();
    }

    @Override
    public Object bytesType()
    {
        return bytesName();
    }

    @Override
    public Object boolType()
    {
        return boolName();
    }

    @Override
    public Object textType()
    {
        return textName();
    }
}
