/*
 * Wraps a SQL TableInfo as a DataSource. It names the table schema.table, or the bare table name
 * when there is no schema, and its summary adds the connection profile's display name.
 */
package app.utils.export;

import app.veltavio.TableInfo;

/**
 * A SQL table chosen as the source of an import; its data is the TableInfo.
 */
public class DataSourceNode implements DataSource {

    /**
     * Stored as Object, but the constructor is private and forTable is the only way to create one,
     * so getName and the summary can cast it to TableInfo.
     */
    private final Object data;

    private DataSourceNode(Object data) {
        this.data = data;
    }

    public static DataSourceNode forTable(TableInfo table) {
        return new DataSourceNode(table);
    }

    public Object getData() {
        return data;
    }

    @Override
    public String getName() {
        TableInfo table = (TableInfo) data;
        // For example, schema sales and table orders give sales.orders, while a null schema gives
        // just orders.
        return table.getSchemaName() == null ? table.getName() : table.getSchemaName() + "." + table.getName();
    }

    @Override
    public void generateImportSummary(StringBuilder summary) {
        summary.append("SQL table ").append(getName()).append(" @ ")
                .append(((TableInfo) data).getConnection().getConnectionProfile().getDisplayName(true));
    }

    @Override
    public String toString() {
        return getName();
    }
}
