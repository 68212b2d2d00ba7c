/*
 * Carries only the document insertion mode for an export into a collection; the summary, equality
 * and hash all derive from that one mode, and the format is fixed to collection.
 */
package t3.utils.export.formatoptions;

import java.util.Objects;

import app.utils.export.ExportOptions;
import app.utils.export.DataFormat;
import app.utils.export.InsertionMode;

public class CollectionOptions implements ExportOptions {

  final public InsertionMode documentInsertionMode;

  public CollectionOptions(InsertionMode documentInsertionMode) {

    this.documentInsertionMode = documentInsertionMode;
  }

  @Override
  public void generateExportSummary(StringBuilder summary) {
    // A null mode passed to the constructor fails only here, with a NullPointerException.
    summary.append(documentInsertionMode.toLongDescription()).append("\n");
  }

  final public DataFormat getFormat() {
    return DataFormat.COLLECTION;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    CollectionOptions that = (CollectionOptions) o;
    return documentInsertionMode == that.documentInsertionMode;
  }

  @Override
  public int hashCode() {
    return Objects.hash(documentInsertionMode);
  }

}
