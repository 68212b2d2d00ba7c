/*
 * A prepared query that also exposes its result schema and columns by index.
 */
package app.veltavio;

import t3.veltavio.schema.SqlColumn;
import t3.veltavio.schema.SqlSchema;

public interface TableSchemaSource extends Preparable {

    SqlSchema getTableSchema();

    SqlColumn getColumn(int index);
}
