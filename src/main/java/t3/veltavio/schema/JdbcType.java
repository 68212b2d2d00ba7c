/*
 * Maps integer type codes reported by JDBC drivers to enum constants. Each constant holds one or
 * more codes, and a static map built from all constants serves the lookups in byCode.
 */
package t3.veltavio.schema;

import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

/**
 * The java.sql.Types codes plus the vendor codes Oracle reports. Codes that are not listed read as
 * OTHER.
 */
public enum JdbcType
    implements TypeInfo
{
    ARRAY( Types.ARRAY ),
    /**
     * Constants given literal numbers instead of java.sql.Types fields carry vendor codes that
     * java.sql.Types does not define.
     */
    BFILE( -13 ),
    BIGINT( Types.BIGINT ),
    BINARY( Types.BINARY ),
    BINARY_DOUBLE( 101 ),
    BINARY_FLOAT( 100 ),
    BIT( Types.BIT ),
    BLOB( Types.BLOB ),
    BOOLEAN( Types.BOOLEAN ),
    CHAR( Types.CHAR ),
    CLOB( Types.CLOB ),
    DATE( Types.DATE ),
    DECIMAL( Types.DECIMAL ),
    DOUBLE( Types.DOUBLE ),
    FLOAT( Types.FLOAT ),
    INTEGER( Types.INTEGER ),
    INTERVAL_DAY_TO_SECOND( -104 ),
    INTERVAL_YEAR_TO_MONTH( -103 ),
    LONGNVARCHAR( Types.LONGNVARCHAR ),
    LONGVARBINARY( Types.LONGVARBINARY ),
    LONGVARCHAR( Types.LONGVARCHAR ),
    NCHAR( Types.NCHAR ),
    NCLOB( Types.NCLOB ),
    NUMERIC( Types.NUMERIC ),
    NVARCHAR( Types.NVARCHAR ),
    REAL( Types.REAL ),
    REF( Types.REF ),
    /**
     * Two codes lead to this constant, so byCode returns REF_CURSOR for either.
     */
    REF_CURSOR( Types.REF_CURSOR, -10 ),
    ROWID( Types.ROWID ),
    SMALLINT( Types.SMALLINT ),
    SQLXML( Types.SQLXML ),
    STRUCT( Types.STRUCT ),
    TIME( Types.TIME ),
    TIMESTAMP( Types.TIMESTAMP ),
    TIMESTAMP_WITH_LOCAL_TIMEZONE( -102 ),
    TIMESTAMP_WITH_TIMEZONE( Types.TIMESTAMP_WITH_TIMEZONE, -101 ),
    TIME_WITH_TIMEZONE( Types.TIME_WITH_TIMEZONE ),
    TINYINT( Types.TINYINT ),
    VARBINARY( Types.VARBINARY ),
    VARCHAR( Types.VARCHAR ),
    OTHER( Types.OTHER );

    /**
     * Filled once during class initialisation and only read afterwards. If two constants listed
     * the same code, the one declared later would win, because put overwrites.
     */
    private static final Map<Integer, JdbcType> BY_CODE = new HashMap<>();

    static
    {
        for ( JdbcType type : values() )
        {
            for ( int code : type.codes )
            {
                BY_CODE.put( code, type );
            }
        }
    }

    private final int[] codes;

    JdbcType( int... codes )
    {
        // The varargs array is kept as given. Every constant here passes at least one code.
        this.codes = codes;
    }

    public static JdbcType byCode( int code )
    {
        // The result is never null: byCode(Types.OTHER) and any unlisted code both return OTHER.
        return BY_CODE.getOrDefault( code, OTHER );
    }
}
