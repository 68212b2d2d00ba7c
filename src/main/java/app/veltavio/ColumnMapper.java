package app.veltavio;

import t3.veltavio.schema.ColumnMapping;
import t3.veltavio.schema.SqlColumn;

/**
 * Reads a column's target field from its schema entry.
 */
public final class ColumnMapper {

    private ColumnMapper() {
    }

    public static ColumnMapping map(SqlColumn column) {
        return new ColumnMapping(column.getMongoName(), column.getDataType());
    }
}
