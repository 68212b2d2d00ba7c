/*
 * Holds a schema name read from database metadata, along with the connection that listed it.
 */
package t3.veltavio.jdbc;

import app.veltavio.SchemaInfo;

class Schema implements SchemaInfo {
    private final String name;
    final JdbcConnection connection;

    public Schema(JdbcConnection connection, String name) {
        this.connection = connection;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
