/*
 * Maps each SqlType to an Oracle column type name, with no format dependency. SqlType.visit calls
 * one of the Type methods, which return the matching Name string.
 */
package t3.veltavio.schema;

class OracleSqlTypeVisitor
    implements SqlTypeVisitor
{
    final SqlType type;

    OracleSqlTypeVisitor( SqlType type )
    {
        this.type = type;
    }

    public String textName()
    {
        return "CLOB";
    }

    /**
     * Booleans map to CHAR, since no boolean column type is chosen for Oracle here.
     */
    public String boolName()
    {
        return "CHAR";
    }

    public String bytesName()
    {
        return "BLOB";
    }

    public String objectIdName()
    {
        return "RAW (12)";
    }

    public String timestampName()
    {
        return "TIMESTAMP";
    }

    public String doubleName()
    {
        return "BINARY_DOUBLE";
    }

    /**
     * NUMBER(10,0) allows 10 integer digits, enough for the largest int, 2147483647, which has 10
     * digits.
     */
    public String int32Name()
    {
        return "NUMBER(10,0)";
    }

    /**
     * JSON and text both map to CLOB.
     */
    public String jsonName()
    {
        return "CLOB";
    }

    /**
     * NUMBER(19,0) allows 19 digits, matching the 19 digits of Long.MAX_VALUE,
     * 9223372036854775807.
     */
    public String int64Name()
    {
        return "NUMBER(19,0)";
    }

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
