/*
 * Wraps one row of column metadata, as returned by DatabaseMetaData.getColumns, and answers
 * ColumnInfo questions from it. The constructor converts the raw ColumnValue array into a named
 * SqlRow through the connection's converter. It uses a fixed schema whose positions line up with
 * the getColumns result columns, and the accessors then read fields by name. getSqlType picks the
 * app-level type from the JDBC type code first, and falls back to the database type name for codes
 * it does not list.
 */
package t3.veltavio.jdbc;

import com.google.common.base.Strings;

import java.sql.DatabaseMetaData;

import app.veltavio.ColumnInfo;
import app.veltavio.SqlConnection;
import t3.veltavio.schema.JdbcType;
import t3.veltavio.schema.SqlRow;
import t3.veltavio.schema.SqlSchema;
import t3.veltavio.schema.SqlType;
import app.utils.FormatUtils;

/**
 * Column type metadata. Maps column values returned form
 * {@link java.sql.DatabaseMetaData#getColumns(String, String, String, String)}
 */
public class ColumnMeta implements ColumnInfo {

    /**
     * Converted metadata values, looked up by the getColumns column names declared in the
     * constructor.
     */
    private final SqlRow row;
    final JdbcConnection connection;

    protected ColumnMeta(JdbcConnection connection, final ColumnValue[] row) {
        this.connection = connection;
        // Order matters here: fillRow asks schema::getColumn for column i of the raw row by
        // position, so these adds must follow the getColumns result column order.
        SqlSchema schema = new SqlSchema();

        schema.add("TABLE_CAT", SqlType.TEXT);
        schema.add("TABLE_SCHEM", SqlType.TEXT);
        schema.add("TABLE_NAME", SqlType.TEXT);
        schema.add("COLUMN_NAME", SqlType.TEXT);
        schema.add("DATA_TYPE", SqlType.INT32); //jdbc type
        schema.add("TYPE_NAME", SqlType.TEXT);
        schema.add("COLUMN_SIZE", SqlType.INT32);
        schema.add("BUFFER_LENGTH", SqlType.INT32);
        schema.add("DECIMAL_DIGITS", SqlType.INT32);
        schema.add("NUM_PREC_RADIX", SqlType.INT32);
        schema.add("NULLABLE", SqlType.INT32);
        schema.add("REMARKS", SqlType.TEXT);
        schema.add("COLUMN_DEF", SqlType.TEXT);
        schema.add("SQL_DATA_TYPE", SqlType.INT32);
        schema.add("SQL_DATETIME_SUB", SqlType.INT32);
        schema.add("CHAR_OCTET_LENGTH", SqlType.INT32);
        schema.add("ORDINAL_POSITION", SqlType.INT32);
        schema.add("IS_NULLABLE", SqlType.TEXT);
        schema.add("SCOPE_CATALOG", SqlType.TEXT);
        schema.add("SCOPE_SCHEMA", SqlType.TEXT);
        schema.add("SCOPE_TABLE", SqlType.TEXT);
        schema.add("SOURCE_DATA_TYPE", SqlType.INT32);
        schema.add("IS_AUTOINCREMENT", SqlType.TEXT);
        schema.add("IS_GENERATEDCOLUMN", SqlType.TEXT);

        // Each value is converted to the SqlType declared above, so DATA_TYPE, for example,
        // arrives as an INT32 number that getInt can unbox.
        this.row = connection.mapRow(schema, row, schema::getColumn).build();
    }

    protected String getString(String column) {
        return FormatUtils.asString(row.get(column).getValue());
    }

    protected int getInt(String column) {
        // Goes through Number so any numeric value the converter produced can be read as an int.
        return ((Number) row.get(column).getValue()).intValue();
    }

    @Override
    public String getName() {
        return getString("COLUMN_NAME");
    }

    @Override
    public int getIndex() {
        // ORDINAL_POSITION counts from 1, so subtracting one gives a zero-based index: position 3
        // becomes index 2.
        return getInt("ORDINAL_POSITION") - 1;
    }

    @Override
    public SqlConnection getConnection() {
        return connection;
    }

    @Override
    public boolean isNullable(){

        // A column counts as nullable if either flag says so: IS_NULLABLE equal to YES in any
        // letter case, or NULLABLE equal to columnNullable. If neither flag says so, the column is
        // reported as not nullable.
        return "YES".equals(getString("IS_NULLABLE").toUpperCase()) || getInt("NULLABLE") == DatabaseMetaData.columnNullable;
    }

    private String getTypeName() {
        return getString("TYPE_NAME");
    }
    @Override
    public JdbcType getTypeInfo(){

        // DATA_TYPE holds the java.sql.Types code, which JdbcType.byCode maps to the enum used by
        // the switch below.
        return JdbcType.byCode(getInt("DATA_TYPE"));
    }

    private Integer getDecimalDigits(){
        final Number num = (Number) row.get("DECIMAL_DIGITS").getValue();

        // Yields null when the driver reports no DECIMAL_DIGITS value, which the NUMERIC case
        // below treats as an unknown scale.
        return num == null ? null : num.intValue();
    }

    @Override
    public SqlType getSqlType() {

        // The type code is checked first; codes not listed here reach the default case and fall
        // through to matching on the type name. DECIMAL maps to DOUBLE regardless of scale, unlike
        // NUMERIC.
        switch (getTypeInfo()) {

            case BINARY_DOUBLE:
            case BINARY_FLOAT:

            case DECIMAL:
            case DOUBLE:
            case REAL:

            case FLOAT:
                return SqlType.DOUBLE;

            case INTERVAL_DAY_TO_SECOND:
            case INTERVAL_YEAR_TO_MONTH:
            case INTEGER:
            case TINYINT:
            case SMALLINT:
                return SqlType.INT32;
            case BIGINT:
                return SqlType.INT64;

            case NUMERIC:
                // A scale of zero or less means whole numbers: NUMERIC(10,0) gives INT64, while
                // NUMERIC(10,2) or an unknown scale gives DOUBLE.
                final Integer scale = getDecimalDigits();
                if (scale != null && scale <= 0) {
                    return SqlType.INT64;
                }
                return SqlType.DOUBLE;

            case NVARCHAR:
            case LONGVARCHAR:
            case LONGNVARCHAR:
            case VARCHAR:

            case CLOB:
            case NCLOB: //CHARACTER
            case CHAR:
            case NCHAR: //NATIONAL CHARACTER
                return SqlType.TEXT;

            case REF_CURSOR:    //complex returning objects
            case REF:

            case SQLXML:
            case STRUCT:
            case ARRAY:
                return SqlType.JSON;

            case TIMESTAMP_WITH_TIMEZONE:
            case TIME_WITH_TIMEZONE:
            case TIMESTAMP_WITH_LOCAL_TIMEZONE:

            case TIMESTAMP:
            case TIME:
            case DATE:
                return SqlType.TIMESTAMP;


            case BIT:
            case BOOLEAN:
                return SqlType.BOOL;

            case ROWID:
                return SqlType.INT64;

            case BFILE:
            case BINARY:
            case BLOB:
            case VARBINARY:
            case LONGVARBINARY:
                return SqlType.BYTES;

            default:
                break;
        }


        // The type name is lower-cased, so names such as UUID or JSONB still match; a null name
        // becomes empty and ends at TEXT.
        final String type = Strings.nullToEmpty(getTypeName()).toLowerCase();
        if (type.contains("uuid")) {
            return SqlType.BYTES;
        }
        if (type.contains("json")) {
            return SqlType.JSON;
        }
        if (type.contains("xml")) {

        }

        // Any type name that matches nothing above is handled as text.
        return SqlType.TEXT;
    }
}
