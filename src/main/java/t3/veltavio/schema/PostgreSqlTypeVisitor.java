/*
 * Maps each SqlType to a PostgreSQL column type name. Only the JSON name depends on the SqlFormat;
 * SqlType.visit calls a Type method, which returns the matching Name string.
 */
package t3.veltavio.schema;

import app.veltavio.SqlFormat;

class PostgreSqlTypeVisitor
    implements SqlTypeVisitor
{
    final SqlFormat format;
    final SqlType type;

    PostgreSqlTypeVisitor( SqlType type, SqlFormat format )
    {
        this.type = type;
        this.format = format;
    }

    public String textName()
    {
        return "TEXT";
    }

    public String boolName()
    {
        return "BOOLEAN";
    }

    public String bytesName()
    {
        return "BYTEA";
    }

    /**
     * Object ids map to PostgreSQL's UUID type rather than a byte type.
     */
    public String objectIdName()
    {
        return "UUID";
    }

    /**
     * Unlike the MySQL mapping, the timestamp name here does not depend on JSON support.
     */
    public String timestampName()
    {
        return "TIMESTAMP";
    }

    public String doubleName()
    {
        return "DOUBLE PRECISION";
    }

    public String int32Name()
    {
        return "INT";
    }

    /**
     * With JSON support the type is JSON; otherwise JSON values fall back to TEXT, the same type
     * as text.
     */
    public String jsonName()
    {
        return format.isJsonTypeSupported() ? "JSON" : "TEXT";
    }

    public String int64Name()
    {
        return "BIGINT";
    }

    /**
     * The Type methods only forward to the Name methods.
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
