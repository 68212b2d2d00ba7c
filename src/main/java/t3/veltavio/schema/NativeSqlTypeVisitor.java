/*
 * Adapts a SqlType and a SqlFormat to the ValueSource callbacks that SqlFormat.visit uses. Each
 * getRaw method returns one dialect's type name, and each dialect method delegates back to the
 * SqlType.
 */
package t3.veltavio.schema;

import app.veltavio.SqlFormat;
import app.veltavio.ValueSource;

class NativeSqlTypeVisitor
    implements ValueSource
{
    final SqlFormat format;
    final SqlType type;

    NativeSqlTypeVisitor( SqlType type, SqlFormat format )
    {
        this.type = type;
        this.format = format;
    }

    public String getMySqlType()
    {
        return type.toMySqlType( format );
    }

    public String getMicrosoftSqlType()
    {
        return type.toMicrosoftSqlType( format );
    }

    public String getOracleSqlType()
    {
        return type.toOracleSqlType( format );
    }

    public String getPostgreSqlType()
    {
        return type.toPostgreSqlType( format );
    }

    /**
     * The pairing ignores the method names: getRawDate gives PostgreSQL, getRawNumber gives
     * Oracle, getRawText gives SQL Server and getRawValue gives MySQL. Swapping any pair changes
     * which dialect a format yields.
     */
    @Override
    public Object getRawDate()
    {
        return getPostgreSqlType();
    }

    @Override
    public Object getRawNumber()
    {
        return getOracleSqlType();
    }

    @Override
    public Object getRawText()
    {
        return getMicrosoftSqlType();
    }

    @Override
    public Object getRawValue()
    {
        return getMySqlType();
    }
}
