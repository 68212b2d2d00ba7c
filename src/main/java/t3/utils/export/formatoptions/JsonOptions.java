/*
 * Holds the choices for a JSON export: the JSON format variant plus two flags for wrapping
 * documents in an array or separating them with commas. The constructor rejects formats that are
 * not JSON, and the summary, equality and hash all read the same three values.
 */
package t3.utils.export.formatoptions;

import com.thoughtworks.xstream.XStream;

import java.util.Objects;

import org.apache.commons.lang3.Validate;

import app.utils.export.ExportOptions;
import app.utils.export.DataFormat;

/**
 * These are the options that we use to refine the Jsonified results.
 */
public class JsonOptions implements ExportOptions {

  public boolean exportAsArray;

  public boolean commaBetweenDocuments;

  DataFormat exportFormat;

  /**
   * Default init ({@link DataFormat#JSON_MONGO_SHELL} is the default export format)
   */
  public JsonOptions() {
    this(DataFormat.JSON_MONGO_SHELL);
  }

  public JsonOptions(DataFormat exportFormat) {

    // Throws IllegalArgumentException for a format whose isJson flag is false; a null format
    // throws NullPointerException here instead.
    Validate.isTrue(exportFormat.isJson, "format must be of type Json");
    this.exportFormat = exportFormat;
  }

  public DataFormat getExportFormat() {
    return exportFormat;
  }

  @Override
  public void generateExportSummary(StringBuilder summary) {

    summary.append("Export format:\n\t");
    // Any JSON format other than the mongoexport one is reported as shell format.
    summary.append(exportFormat == DataFormat.JSON_MONGOEXPORT ?
        "JSON Mongo Export Format" : "JSON Mongo Shell Format");

    // Array output takes precedence: with both flags set only "as array" is printed, and with
    // neither flag nothing follows the format name.
    if (exportAsArray) {
      summary.append("\n\tas array\n");
    } else if (commaBetweenDocuments) {
      summary.append("\n\twith commas between documents\n");
    }
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JsonOptions that = (JsonOptions) o;
    return commaBetweenDocuments == that.commaBetweenDocuments &&
        exportAsArray == that.exportAsArray &&
        exportFormat == that.exportFormat;
  }

  @Override
  public int hashCode() {
    return Objects.hash(commaBetweenDocuments, exportAsArray, exportFormat);
  }

  /**
   * Register the necessary converters of object JsonOptions.
   */
  public static void registerConverters(XStream xStream) {
    xStream.registerConverter(new JsonOptionsConverter());
    xStream.aliasType("JsonOptions", JsonOptions.class);
  }

}
