/*
 * Turns tables, columns and values into SQL text for the dialect fixed at construction. useSchema
 * and setTableSchema set state that later calls read. qualify uses both to prefix table names,
 * buildSelect takes known column types from the table schema, and buildInsert lists the schema's
 * columns. A Query keeps its text, default values and result schema, and prepareWith fills
 * placeholders through toSqlLiteral.
 */
package app.veltavio;

import com.google.common.io.BaseEncoding;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import t3.veltavio.schema.SqlColumn;
import t3.veltavio.schema.SqlSchema;
import t3.veltavio.schema.SqlType;
import t3.veltavio.schema.SqlValue;

/**
 * Writes the statements of one SQL dialect. Identifiers are quoted the dialect's way; values are
 * written as literals only where the text itself is the result (prepared text and export files).
 */
public class SqlStatementBuilder implements StatementBuilder {

    private final SqlFormat format;
    /**
     * Set by useSchema; when it is non-null, qualify uses it in place of the catalog and schema
     * from the table info.
     */
    private String schema;
    /**
     * buildInsert reads this without a null check, so setTableSchema has to come first;
     * buildSelect and qualify handle null.
     */
    private SqlSchema tableSchema;

    public SqlStatementBuilder(SqlFormat format) {
        this.format = format;
    }

    @Override
    public void useSchema(String schema) {
        this.schema = schema;
    }

    @Override
    public void setTableSchema(SqlSchema sqlSchema) {
        this.tableSchema = sqlSchema;
    }

    @Override
    public SqlStatement createStatement(String text) {
        return () -> text;
    }

    @Override
    public Preparable createQuery(String text, List<SqlValue> params) {
        return new Query(text, params, null);
    }

    /**
     * Conditions are SQL text joined by AND; a negative limit reads every row.
     */
    @Override
    public TableSchemaSource buildSelect(String table, List<String> conditions, List<String> columns, int limit) {
        // The result schema lists what the query returns: all of the table schema's columns when
        // none are named, otherwise each named column with its known type, or TEXT when the table
        // schema lacks it.
        SqlSchema result = new SqlSchema(tableSchema == null ? null : tableSchema.getTableInfo());
        if (columns.isEmpty() && tableSchema != null) {
            tableSchema.getColumns().forEach(result::add);
        }
        for (String name : columns) {
            int index = tableSchema == null ? -1 : tableSchema.indexOf(name);
            result.add(index < 0 ? new SqlColumn(name, SqlType.TEXT) : tableSchema.getColumn(index));
        }
        String select = columns.isEmpty() ? "*" : columns.stream().map(this::escapeIdentifier).collect(Collectors.joining(", "));
        StringBuilder sql = new StringBuilder("SELECT ");
        // SQL Server puts the limit right after SELECT, as in "SELECT TOP 10 * FROM ..."; the
        // other dialects add it after the WHERE clause below.
        if (limit >= 0 && format.isMSSQL()) {
            sql.append("TOP ").append(limit).append(' ');
        }
        sql.append(select).append(" FROM ").append(qualify(table));
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", conditions));
        }
        if (limit >= 0) {
            if (format.isMySQL() || format.isPostgres()) {
                sql.append(" LIMIT ").append(limit);
            } else if (format == SqlFormat.ORACLE_12C) {
                sql.append(" FETCH FIRST ").append(limit).append(" ROWS ONLY");
            } else if (format == SqlFormat.ORACLE) {
                // For ORACLE the finished query is wrapped, so a limit of 5 gives "SELECT * FROM
                // (SELECT ... ) WHERE ROWNUM <= 5".
                sql.insert(0, "SELECT * FROM (").append(") WHERE ROWNUM <= ").append(limit);
            }
        }
        // The default value list is empty, so a condition holding ? needs values passed to
        // prepareWith, or prepareWith throws.
        return new Query(sql.toString(), new ArrayList<>(), result);
    }

    /**
     * An INSERT of every column of the table schema; prepared, it ends in one placeholder per
     * column, otherwise at VALUES, for the rows to follow as literals.
     */
    @Override
    public SqlStatement buildInsert(String tableName, boolean isPrepared) {
        // This column order sets the order of the placeholders, so prepared values must follow the
        // table schema's column order.
        List<SqlColumn> columns = tableSchema.getColumns();
        String sql = "INSERT INTO " + qualify(tableName) + " ("
                + columns.stream().map(c -> escapeIdentifier(c.getName())).collect(Collectors.joining(", ")) + ") VALUES";
        if (isPrepared) {
            sql += " (" + columns.stream().map(c -> "?").collect(Collectors.joining(", ")) + ")";
        }
        String text = sql;
        return () -> text;
    }

    @Override
    public String toLiteral(String literal) {
        // Quotes are doubled in every dialect, so O'Neil becomes 'O''Neil'. MySQL also doubles
        // backslashes, and SQL Server adds an N prefix: N'O''Neil'.
        String text = literal.replace("'", "''");
        if (format.isMySQL()) {
            text = text.replace("\\", "\\\\");
        }
        return (format.isMSSQL() ? "N'" : "'") + text + "'";
    }

    @Override
    public String escapeIdentifier(String identifier) {
        // Each dialect doubles its own closing quote: a`b becomes `a``b` in MySQL, a]b becomes
        // [a]]b] in SQL Server, and the others use doubled double quotes.
        if (format.isMySQL()) {
            return "`" + identifier.replace("`", "``") + "`";
        } else if (format.isMSSQL()) {
            return "[" + identifier.replace("]", "]]") + "]";
        }
        return "\"" + identifier.replace("\"", "\"\"") + "\"";
    }

    @Override
    public String toSqlLiteral(SqlValue value) {
        Object val = value.getValue();
        if (val == null) {
            return "NULL";
        }
        switch (value.getType()) {
            case BOOL:
                boolean bool = (Boolean) val;
                // true is written as TRUE in PostgreSQL, '1' in Oracle, and 1 in MySQL or SQL
                // Server.
                return format.isPostgres() ? String.valueOf(bool).toUpperCase() : format.isOracle() ? (bool ? "'1'" : "'0'") : bool ? "1" : "0";
            case INT32:
            case INT64:
                return val.toString();
            case DOUBLE:
                double number = ((Number) val).doubleValue();
                // NaN and infinities are written as NULL; any other number is written as Java's
                // own text for it.
                return Double.isNaN(number) || Double.isInfinite(number) ? "NULL" : val.toString();
            case TIMESTAMP:
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                // The time is formatted in UTC whatever the default time zone; Oracle and
                // PostgreSQL also get a TIMESTAMP prefix before the quoted text.
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                String date = "'" + dateFormat.format((Date) val) + "'";
                return format.isOracle() || format.isPostgres() ? "TIMESTAMP " + date : date;
            case BYTES:
            case OBJECTID:
                return toBinaryLiteral((byte[]) val, value.getType() == SqlType.OBJECTID);
            default:
                return toLiteral(val.toString());
        }
    }

    /**
     * A PostgreSQL OBJECTID column is a 16-byte UUID, so the 12 bytes are padded in front.
     */
    private String toBinaryLiteral(byte[] bytes, boolean objectId) {
        BaseEncoding hex = BaseEncoding.base16();
        if (format.isMySQL()) {
            return "X'" + hex.encode(bytes) + "'";
        } else if (format.isMSSQL()) {
            return "0x" + hex.encode(bytes);
        } else if (format.isOracle()) {
            return "HEXTORAW('" + hex.encode(bytes) + "')";
        } else if (objectId) {
            byte[] uuid = new byte[16];
            // The bytes are copied right-aligned: 12 bytes land at offsets 4 to 15 after four zero
            // bytes, and an input longer than 16 bytes keeps only its first 16.
            System.arraycopy(bytes, 0, uuid, Math.max(0, 16 - bytes.length), Math.min(16, bytes.length));
            String text = hex.lowerCase().encode(uuid);
            // The 32 hex digits are split 8-4-4-4-12 and cast to uuid.
            return "'" + text.substring(0, 8) + "-" + text.substring(8, 12) + "-" + text.substring(12, 16) + "-"
                    + text.substring(16, 20) + "-" + text.substring(20) + "'::uuid";
        }
        // Other PostgreSQL binary values use the hex bytea form, so the bytes 0x0A and 0xFF give
        // '\x0aff'::bytea.
        return "'\\x" + hex.lowerCase().encode(bytes) + "'::bytea";
    }

    /**
     * The table name with the schema given by useSchema, or else with the catalog and schema of the
     * table schema's table as the dialect names them.
     */
    private String qualify(String table) {
        List<String> parts = new ArrayList<>();
        TableInfo info = tableSchema == null ? null : tableSchema.getTableInfo();
        // A schema set by useSchema replaces both the catalog and the schema; for example,
        // useSchema("sales") gives "sales"."orders" in PostgreSQL.
        if (schema != null) {
            parts.add(schema);
        } else if (info != null) {
            // MySQL qualifies by catalog only, SQL Server by catalog and schema, and Oracle and
            // PostgreSQL by schema only; empty parts are left out.
            if (format.isMySQL() || format.isMSSQL()) {
                addIfSet(parts, info.getCatalog());
            }
            if (!format.isMySQL()) {
                addIfSet(parts, info.getSchemaName());
            }
        }
        parts.add(table);
        return parts.stream().map(this::escapeIdentifier).collect(Collectors.joining("."));
    }

    private static void addIfSet(List<String> parts, String part) {
        if (part != null && !part.isEmpty()) {
            parts.add(part);
        }
    }

    /**
     * SQL text whose ? placeholders outside quotes take the values, written as literals.
     */
    private final class Query implements TableSchemaSource {
        private final String text;
        private final List<SqlValue> params;
        private final SqlSchema result;

        Query(String text, List<SqlValue> params, SqlSchema result) {
            this.text = text;
            this.params = params;
            this.result = result;
        }

        @Override
        public SqlStatement prepareWith(List<SqlValue> values) {
            // An empty list falls back to the values given when the query was created.
            List<SqlValue> all = values.isEmpty() ? params : values;
            StringBuilder sql = new StringBuilder();
            int next = 0;
            char quote = 0;
            for (char c : text.toCharArray()) {
                if (quote != 0) {
                    // Inside quotes a ? is copied as text. The quote ends at the next identical
                    // character, so a doubled quote closes it and then reopens it.
                    quote = c == quote ? 0 : quote;
                } else if (c == '\'' || c == '"') {
                    quote = c;
                } else if (c == '?') {
                    if (next >= all.size()) {
                        // Values beyond the last placeholder are ignored; too few values throw.
                        throw new IllegalArgumentException("Too few values for " + text);
                    }
                    sql.append(toSqlLiteral(all.get(next++)));
                    continue;
                }
                sql.append(c);
            }
            String prepared = sql.toString();
            return () -> prepared;
        }

        @Override
        public String toSqlString() {
            return text;
        }

        @Override
        public SqlSchema getTableSchema() {
            return result;
        }

        @Override
        public SqlColumn getColumn(int index) {
            return result.getColumn(index);
        }
    }
}
