/*
 * A query text that can be turned into a statement, with or without bound parameter values.
 */
package app.veltavio;

import java.util.Collections;
import java.util.List;

import t3.veltavio.schema.SqlValue;

public interface Preparable {

    SqlStatement prepareWith(List<SqlValue> params);

    /**
     * Prepares with an empty parameter list.
     */
    default SqlStatement prepare() {
        return prepareWith(Collections.emptyList());
    }

    String toSqlString();
}
