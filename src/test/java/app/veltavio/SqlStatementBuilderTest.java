/*
 * Asserts the exact SQL text produced for each SqlFormat: identifier quoting and row limits in a
 * SELECT, native type names, literal escaping, and placeholder substitution in a hand-written
 * query.
 */
package app.veltavio;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.jupiter.api.Test;

import t3.veltavio.schema.SqlType;
import t3.veltavio.schema.SqlValue;

class SqlStatementBuilderTest {

    /**
     * Builds a SELECT of columns a and b from table t in schema s, with an empty list as the
     * second argument and a limit of 10. It then prepares and renders it.
     */
    private static String select(SqlFormat format) {
        SqlStatementBuilder builder = new SqlStatementBuilder(format);
        builder.useSchema("s");
        return builder.buildSelect("t", Collections.emptyList(), Arrays.asList("a", "b"), 10).prepare().toSqlString();
    }

    @Test
    void eachDialectQuotesLimitsAndWritesItsTypesAndLiterals() {
        // MySQL uses backticks and LIMIT, and MSSQL uses brackets and TOP.
        assertEquals("SELECT `a`, `b` FROM `s`.`t` LIMIT 10", select(SqlFormat.MYSQL));
        assertEquals("SELECT TOP 10 [a], [b] FROM [s].[t]", select(SqlFormat.MSSQL));
        // Plain ORACLE wraps the query in a subquery filtered on ROWNUM, while ORACLE_12C appends
        // FETCH FIRST.
        assertEquals("SELECT * FROM (SELECT \"a\", \"b\" FROM \"s\".\"t\") WHERE ROWNUM <= 10", select(SqlFormat.ORACLE));
        assertEquals("SELECT \"a\", \"b\" FROM \"s\".\"t\" FETCH FIRST 10 ROWS ONLY", select(SqlFormat.ORACLE_12C));
        assertEquals("SELECT \"a\", \"b\" FROM \"s\".\"t\" LIMIT 10", select(SqlFormat.POSTGRES));

        // The same SqlType maps to a different native name per dialect. For example, JSON becomes
        // NVARCHAR(MAX) on MSSQL but JSON on MySQL.
        assertEquals("NUMBER(19,0)", SqlType.INT64.toNativeSqlType(SqlFormat.ORACLE));
        assertEquals("NVARCHAR(MAX)", SqlType.JSON.toNativeSqlType(SqlFormat.MSSQL));
        assertEquals("JSON", SqlType.JSON.toNativeSqlType(SqlFormat.MYSQL));
        assertEquals("UUID", SqlType.OBJECTID.toNativeSqlType(SqlFormat.POSTGRES));

        // In SQL terms the expected literal is 'it''s \\'. MySQL doubles the quote and also
        // doubles the backslash.
        assertEquals("'it''s \\\\'", new SqlStatementBuilder(SqlFormat.MYSQL).toSqlLiteral(new SqlValue(SqlType.TEXT, "it's \\")));
        // MSSQL text literals take the N prefix, with the quote doubled.
        assertEquals("N'it''s'", new SqlStatementBuilder(SqlFormat.MSSQL).toSqlLiteral(new SqlValue(SqlType.TEXT, "it's")));
        // new Date(1000) is one second past the epoch, written as an Oracle TIMESTAMP literal with
        // milliseconds.
        assertEquals("TIMESTAMP '1970-01-01 00:00:01.000'", new SqlStatementBuilder(SqlFormat.ORACLE).toSqlLiteral(new SqlValue(SqlType.TIMESTAMP, new Date(1000))));
        // The object-id bytes for 1 come out as a UUID ending in 1, cast with ::uuid.
        assertEquals("'00000000-0000-0000-0000-000000000001'::uuid", new SqlStatementBuilder(SqlFormat.POSTGRES)
                .toSqlLiteral(new SqlValue(SqlType.OBJECTID, ValueConverter.toObjectIdBytes(1))));
        // NaN has no SQL literal, so it is written as NULL.
        assertEquals("NULL", new SqlStatementBuilder(SqlFormat.POSTGRES).toSqlLiteral(new SqlValue(SqlType.DOUBLE, Double.NaN)));
        // Only the bare ? is replaced by 1. The ? inside the quoted 'a?' is left as text.
        assertEquals("SELECT 'a?' WHERE x = 1", new SqlStatementBuilder(SqlFormat.MYSQL).createQuery("SELECT 'a?' WHERE x = ?",
                Arrays.asList(new SqlValue(SqlType.INT32, 1))).prepare().toSqlString());
    }
}
