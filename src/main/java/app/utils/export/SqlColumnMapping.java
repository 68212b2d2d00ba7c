package app.utils.export;

import java.util.Objects;

import t3.utils.document.DocumentChange;
import t3.veltavio.schema.SqlType;

/**
 * The SQL column a document field is exported to: its name (the field path with "_" for dots)
 * and its type (the one recommended for the field's type, until the user picks another).
 */
public class SqlColumnMapping {
    private final String fieldName;
    private String columnName;
    private SqlType sqlType;

    public SqlColumnMapping(DocumentChange field) {
        this.fieldName = field.getFieldName();
        this.columnName = fieldName.replace('.', '_');
        this.sqlType = SqlType.getRecommendedSqlTypeForFieldType(field.getFieldType());
    }

    public String getFieldName() { return fieldName; }
    public String getColumnName() { return columnName; }
    public void setColumnName(String columnName) { this.columnName = columnName; }
    public SqlType getSqlType() { return sqlType; }
    public void setSqlType(SqlType sqlType) { this.sqlType = sqlType; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SqlColumnMapping that = (SqlColumnMapping) o;
        return fieldName.equals(that.fieldName) && columnName.equals(that.columnName) && sqlType == that.sqlType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, columnName, sqlType);
    }
}
