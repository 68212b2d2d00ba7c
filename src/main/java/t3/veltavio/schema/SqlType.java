/*
 * Lists the SQL column kinds that document fields can be exported as, and turns each into a
 * dialect-specific type name. visit dispatches a constant to the matching SqlTypeVisitor method,
 * and getRecommendedSqlTypeForFieldType picks a kind for a document FieldType. toNativeSqlType
 * dispatches twice: SqlFormat.visit calls back into a NativeSqlTypeVisitor, which calls one of the
 * toXSqlType methods, and that method runs visit with that dialect's visitor.
 */
package t3.veltavio.schema;

import app.veltavio.SqlFormat;
import app.utils.ExportOption;
import t3.utils.document.FieldType;

public enum SqlType
    implements ExportOption
{
    TEXT,
    BYTES,
    OBJECTID,
    TIMESTAMP,
    BOOL,
    JSON,
    DOUBLE,
    INT32,
    INT64;

    public Object visit( final SqlTypeVisitor visitor )
    {
        switch ( this )
        {
            case BYTES:
                return visitor.bytesType();
            case DOUBLE:
                return visitor.doubleType();
            case INT32:
                return visitor.int32Type();
            case INT64:
                return visitor.int64Type();
            case JSON:
                return visitor.jsonType();
            case TEXT:
                return visitor.textType();
            case TIMESTAMP:
                return visitor.timestampType();
            case BOOL:
                return visitor.boolType();
            case OBJECTID:
                return visitor.objectIdType();
        }

        // Reached only by a constant that has no case above.
        throw new IllegalArgumentException();
    }

    public static SqlType getRecommendedSqlTypeForFieldType( final FieldType fieldType )
    {
        // A null fieldType throws NullPointerException in the switch.
        switch ( fieldType )
        {
            case BINARY:
                return BYTES;
            case NUMBER_LONG:
                return INT64;
            case NUMBER_INT:
                return INT32;
            case BOOLEAN:
                return BOOL;
            // Both NUMBER and NUMBER_DECIMAL become DOUBLE, so a decimal value is stored as a
            // floating-point column.
            case NUMBER:
            case NUMBER_DECIMAL:
                return DOUBLE;
            case OBJECT_ID:
                return OBJECTID;
            case STRING:
            case CODE:
            case SYMBOL:
                return TEXT;
            case DATE:
            case TIMESTAMP:
                return TIMESTAMP;
        }

        // Any FieldType without a case falls back to JSON; for example NUMBER_INT gives INT32,
        // while an unlisted type gives JSON.
        return JSON;
    }

    public String toNativeSqlType( SqlFormat sqlFormat )
    {
        // Worked case: if the format's visit calls getRawValue, then TEXT goes through toMySqlType
        // and MySqlTypeVisitor.textType and comes back as "LONGTEXT".
        return (String)sqlFormat.visit( new NativeSqlTypeVisitor( this, sqlFormat ) );
    }

    /**
     * The format is ignored because SQL Server names never vary by format.
     */
    final String toMicrosoftSqlType( SqlFormat ignored )
    {
        return (String)visit( new MicrosoftSqlTypeVisitor( this ) );
    }

    final String toMySqlType( SqlFormat sqlFormat )
    {
        return (String)visit( new MySqlTypeVisitor( this, sqlFormat ) );
    }

    /**
     * The format is ignored because Oracle names never vary by format.
     */
    final String toOracleSqlType( SqlFormat ignored )
    {
        return (String)visit( new OracleSqlTypeVisitor( this ) );
    }

    final String toPostgreSqlType( SqlFormat sqlFormat )
    {
        return (String)visit( new PostgreSqlTypeVisitor( this, sqlFormat ) );
    }
}
