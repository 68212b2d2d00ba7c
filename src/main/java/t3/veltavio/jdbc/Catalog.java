/*
 * Holds a catalog name read from database metadata, together with the connection that listed it.
 */
package t3.veltavio.jdbc;

import app.veltavio.Named;

class Catalog implements Named {

    private final String name;

    final JdbcConnection connection;

    public Catalog(JdbcConnection connection, String name) {
        this.connection = connection;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
