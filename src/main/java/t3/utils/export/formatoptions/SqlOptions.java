package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

import app.veltavio.SqlFormat;
import app.utils.FormatUtils;
import app.utils.export.ExportOptions;
import app.utils.export.SqlColumnMapping;
import t3.utils.properties.PropertyStore;
import t3.utils.document.DocumentChange;

/**
 * SQL export format options.
 */
public class SqlOptions implements ExportOptions {
  /** The selected fields. */
  public transient List<DocumentChange> selectedFields = new ArrayList<>();

  /** Table name of the to-be-generated table. */
  public String tableName = "table_name";

  /**
   * Schema name of the SQL target. Can be null if not used.
   */
  public String schemaName = null;

  /**
   * Indicates if we want a DROP statement before the CREATE TABLE.
   */
  public boolean useDropTableStmt = true;

  /**
   * If true then a create table statement is emitted as well.
   */
  public boolean useCreateTableStmt = true;

  /**
   * Indicates if we need to auto-generate the primary key for the table.
   */
  public boolean useAutoPrimaryKey = false;

  /** The SQL format (dialect) that will be exported. */
  public SqlFormat sqlFormat = SqlFormat.values()[0];

  /**
   * Column mappings by field name.
   */
  private final Map<String, SqlColumnMapping> fieldMappings = new HashMap<>();

  public SqlOptions() {
  }

  /** Load from property store. */
  public SqlOptions(PropertyStore pstore) {

    load(pstore);
  }

  public SqlFormat getSqlFormat() {
    // Falls back to the first dialect when sqlFormat is null. The field itself stays null.
    return sqlFormat != null ? sqlFormat : SqlFormat.values()[0];
  }

  /**
   * Returns the mapping of the field.
   *
   * @param field The field to match.
   * @return The mapping instance. If it was never created then create one now.
   */
  public SqlColumnMapping getFieldMapping(DocumentChange field) {

    // Mappings are keyed by field name only and are created on first request. A later
    // DocumentChange with the same name gets the mapping made for the first one.
    final String fieldName = field.getFieldName();
    SqlColumnMapping mapping = fieldMappings.get(fieldName);

    if (mapping == null) {
      // Put a new mapping for the field.
      fieldMappings.put(fieldName, mapping = new SqlColumnMapping(field));
    }

    return mapping;
  }

  public void setFieldMapping(String field, SqlColumnMapping mapping) {
    fieldMappings.put(field, mapping);
  }

  /**
   * Returns the live map, so changes made through it change this object.
   */
  public Map<String, SqlColumnMapping> getFieldMappings() {
    return fieldMappings;
  }

  /**
   * Replaces the selection and keeps the DocumentChange objects themselves, not their names.
   */
  public void setSelectedFields(Collection<DocumentChange> selectedFields) {

    this.selectedFields.clear();
    this.selectedFields.addAll(selectedFields);
  }

  @Override
  public void generateExportSummary(StringBuilder summary) {

    summary.append("Export format:\n\tSQL\n");
    summary.append("\n\tDialect: ").append(sqlFormat.getDisplayName());
    summary.append("\n\tTarget SQL Table Name: ").append(tableName);

    summary.append("\n\tEmit Create Table Statement: ").append(useCreateTableStmt);
    summary.append("\n\tDrop Table If Exists: ").append(useDropTableStmt);
    summary.append("\n\tTarget Schema/Database: ").append(FormatUtils.toDisplayText(schemaName));

    summary.append("\n\nSelected fields:\n");

    selectedFields.forEach(field -> summary.append("\t").append(field.getFieldName()).append("\n"));
  }

  private void load(PropertyStore pstore) {

    // A null store leaves every field at its default.
    if (pstore != null) {

      tableName = pstore.getProperty("tableName", tableName);

      useCreateTableStmt = pstore.getBoolean("useCreateTableStmt", useCreateTableStmt);

      useDropTableStmt = pstore.getBoolean("useDropTableStmt", useDropTableStmt);

      useAutoPrimaryKey = pstore.getBoolean("useAutoPrimaryKey", useAutoPrimaryKey);

      // Clean old.
      final int oldFormat = pstore.getInteger("sqlFormatIndex", -1);
      // Migrates the old index key. The index is clamped into range, so a stored 7 with 5 dialects
      // selects index 4. The key is then removed so the migration runs only once.
      if (oldFormat != -1) {

        sqlFormat = SqlFormat.values()[Math.max(0, Math.min(SqlFormat.values().length - 1, oldFormat))];
        pstore.remove("sqlFormatIndex");
      }

      // Set sql format which is the same as the dialect

      final String sqlDialect = pstore.getProperty("sqlFormat", null);
      // A named dialect, when present, overrides the migrated index. An unknown name makes valueOf
      // throw IllegalArgumentException.
      if (!StringUtils.isBlank(sqlDialect)) {
        sqlFormat = SqlFormat.valueOf(sqlDialect);
      }

      // Set the schema name

      schemaName = pstore.getProperty("schemaName", schemaName);
    }
  }

  /** Save to property store except the selected fields. */
  public void save(PropertyStore pstore) {

    // Selected fields and field mappings are not written. A null store writes nothing.
    if (pstore != null) {

      pstore.setProperty("tableName", tableName);

      pstore.setProperty("useCreateTableStmt", useCreateTableStmt);

      pstore.setProperty("useDropTableStmt", useDropTableStmt);

      pstore.setProperty("useAutoPrimaryKey", useAutoPrimaryKey);

      pstore.setProperty("sqlFormat", sqlFormat);

      pstore.setProperty("schemaName", schemaName);
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SqlOptions that = (SqlOptions) o;
    // Equality includes the transient selected fields and the field mappings, neither of which
    // save persists.
    return useDropTableStmt == that.useDropTableStmt &&
        useCreateTableStmt == that.useCreateTableStmt &&
        useAutoPrimaryKey == that.useAutoPrimaryKey &&
        Objects.equals(selectedFields, that.selectedFields) &&
        Objects.equals(tableName, that.tableName) &&
        Objects.equals(schemaName, that.schemaName) &&
        sqlFormat == that.sqlFormat &&
        Objects.equals(fieldMappings, that.fieldMappings);
  }

  @Override
  public int hashCode() {
    return Objects.hash(selectedFields, tableName, schemaName, useDropTableStmt, useCreateTableStmt, useAutoPrimaryKey, sqlFormat,
        fieldMappings);
  }

  /**
   * Register the necessary converters of object SqlOptions.
   */
  public static void registerConverters(XStream xStream) {
    xStream.registerConverter(new SqlOptionsConverter());
    xStream.aliasType("SqlOptions", SqlOptions.class);
  }

}
