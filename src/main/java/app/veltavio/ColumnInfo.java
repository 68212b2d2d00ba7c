/*
 * Describes a column of a query result: its connection, name, position, nullability and type
 * details. As a table provider, it reports the column's own name as its only table.
 */
package app.veltavio;

import java.util.Collection;
import java.util.Collections;

import t3.veltavio.schema.SqlType;
import t3.veltavio.schema.TypeInfo;
import app.utils.TableProvider;

public interface ColumnInfo extends TableProvider {

    SqlConnection getConnection();

    String getName();

    int getIndex();

    boolean isNullable();

    TypeInfo getTypeInfo();

    @Override
    default public Collection<String> getTables() {
        return Collections.singletonList(getName());
    }

    SqlType getSqlType();
}
