/*
 * Converts a raw JDBC cell to the requested app-level type.
 */
package t3.veltavio.jdbc;

import t3.veltavio.schema.JdbcType;
import t3.veltavio.schema.SqlType;

@FunctionalInterface
public interface ValueConverter {

    Object convert(SqlType wantedType, JdbcType sourceType, Object val, boolean wasNull);

    /**
     * Unpacks a ColumnValue into the four-argument form.
     */
    default Object convert(SqlType wantedType, ColumnValue col) {
        return convert(wantedType, col.columnType, col.value, col.wasNull);
    }
}
