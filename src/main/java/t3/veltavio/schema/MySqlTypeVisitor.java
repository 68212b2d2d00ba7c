/*
 * Maps each SqlType to a MySQL column type name, with some names depending on the SqlFormat given
 * at construction. SqlType.visit calls one of the Type methods, which return the matching Name
 * string.
 */
package t3.veltavio.schema;

import app.veltavio.SqlFormat;

class MySqlTypeVisitor
    implements SqlTypeVisitor
{
    final SqlFormat format;
    final SqlType type;

    MySqlTypeVisitor( SqlType type, SqlFormat format )
    {
        this.type = type;
        this.format = format;
    }

    public String textName()
    {
        return "LONGTEXT";
    }

    public String boolName()
    {
        return "BIT";
    }

    public String bytesName()
    {
        return "LONGBLOB";
    }

    /**
     * VARBINARY(12) holds up to 12 bytes of binary data.
     */
    public String objectIdName()
    {
        return "VARBINARY(12)";
    }

    /**
     * The format's JSON-support flag also decides timestamp precision: DATETIME(3), with
     * milliseconds, when JSON is supported, and plain DATETIME, with whole seconds, when it is
     * not.
     */
    public String timestampName()
    {
        if ( format.isJsonTypeSupported() )
        {
            return "DATETIME(3)";
        }

        return "DATETIME";
    }

    public String doubleName()
    {
        return "DOUBLE";
    }

    public String int32Name()
    {
        return "INTEGER";
    }

    /**
     * Without JSON support, JSON values fall back to LONGTEXT, the same type used for text.
     */
    public String jsonName()
    {
        return format.isJsonTypeSupported() ? "JSON" : "LONGTEXT";
    }

    public String int64Name()
    {
        return "BIGINT";
    }

    /**
     * The Type methods only forward to the Name methods, so SqlType.visit returns these Strings.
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
