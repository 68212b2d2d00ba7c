/*
 * Holds one raw cell read from a JDBC row: its JDBC column type, the object value, and the wasNull
 * flag captured right after reading it. convert hands all three to a ValueConverter.
 */
package t3.veltavio.jdbc;

import t3.veltavio.schema.JdbcType;
import t3.veltavio.schema.SqlType;

/**
 * Tuple type containing a column value and it's type
 */
class ColumnValue {

    final JdbcType columnType;
    final Object value;
    final boolean wasNull;

    public ColumnValue(JdbcType columnType, Object value, boolean wasNull) {
        this.columnType = columnType;
        this.value = value;
        this.wasNull = wasNull;
    }

    public Object convert(SqlType wantedType, ValueConverter converter) {
        return converter.convert(wantedType, columnType, value, wasNull);
    }
}
