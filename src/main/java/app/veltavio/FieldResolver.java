/*
 * Picks the document value that should fill a given SQL column.
 */
package app.veltavio;

import t3.veltavio.schema.SqlColumn;
import t3.utils.document.Document;
import t3.utils.document.DocumentChange;

@FunctionalInterface
public interface FieldResolver {
    DocumentChange getField(Document doc, SqlColumn column);
}
