/*
 * Builds dialect-specific SQL: plain statements, parameterized queries, selects and inserts, along
 * with literal and identifier escaping. The schema and table-schema setters supply context for the
 * statements built after them.
 */
package app.veltavio;

import java.util.List;
import java.util.Optional;

import t3.veltavio.schema.SqlSchema;
import t3.veltavio.schema.SqlValue;

public interface StatementBuilder {

    void useSchema(String schema);

    void setTableSchema(SqlSchema sqlSchema);

    SqlStatement createStatement(String text);

    Preparable createQuery(String text, List<SqlValue> params);

    TableSchemaSource buildSelect(String table, List<String> conditions, List<String> columns, int limit);

    /**
     * Delegates with -1 as the limit argument.
     */
    default TableSchemaSource buildSelect(String table, List<String> conditions, List<String> columns) {
        return buildSelect(table, conditions, columns, -1);
    }

    SqlStatement buildInsert(String tableName, boolean isPrepared);

    String toLiteral(String literal);

    String escapeIdentifier(String identifier);

    String toSqlLiteral(SqlValue value);

    default Optional getOptionalFeature() {
        return Optional.empty();
    }
}
