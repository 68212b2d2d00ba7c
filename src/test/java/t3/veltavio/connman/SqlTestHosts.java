/*
 * Gives the SQL tests their server settings and test data. profile builds a connection profile for
 * MariaDB, used for any MySQL format, or for PostgreSQL, reading each value through setting.
 * createTables uses that profile's host, database and credentials to open a plain JDBC connection
 * and make the two tables the tests read.
 */
package t3.veltavio.connman;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;

import app.veltavio.SqlFormat;

/**
 * The test MariaDB and PostgreSQL that .ci/sql-hosts starts, and the tables the SQL tests read.
 * Values come from system properties or environment variables, with the script's defaults.
 */
public final class SqlTestHosts {

    private SqlTestHosts() {
    }

    /**
     * A system property wins over an environment variable of the same name, and an unset or empty
     * value falls back to the default, so an empty variable counts as absent.
     */
    static String setting(String name, String fallback) {
        String value = System.getProperty(name, System.getenv(name));
        return value == null || value.isEmpty() ? fallback : value;
    }

    public static ConnectionProfileDto profile(SqlFormat format) {
        ConnectionProfileDto dto = new ConnectionProfileDto();
        dto.setName(format.getDisplayName() + " test");
        dto.setSqlFormat(format);
        // The port depends only on whether the format is MySQL: MARIADB_PORT for those, PG_PORT
        // for every other format.
        String port = format.isMySQL() ? setting("MARIADB_PORT", "3306") : setting("PG_PORT", "5432");
        dto.setEntries(Collections.singletonList(setting("SQL_TEST_HOST", "127.0.0.1") + ":" + port));
        dto.setDatabase(setting("SQL_TEST_DB", "sqltest"));
        dto.setUserName(setting("SQL_TEST_USER", "sqltest"));
        dto.setPassword(setting("SQL_TEST_PASSWORD", "sqltest"));
        return dto;
    }

    /**
     * Makes the tables "orders" (every column type the conversion knows, one row of nulls) and
     * "customers" when they are missing. Nothing is dropped, so test runs can share the servers.
     */
    public static void createTables(SqlFormat format) throws SQLException {
        ConnectionProfileDto p = profile(format);
        String url = (format.isMySQL() ? "jdbc:mariadb://" : "jdbc:postgresql://") + p.getEntries().get(0) + "/" + p.getDatabase();
        // Binary and JSON columns use each dialect's own type; on MariaDB the JSON column is
        // LONGTEXT.
        String bytes = format.isMySQL() ? "BLOB" : "BYTEA";
        String json = format.isMySQL() ? "LONGTEXT" : "JSON";
        // Both forms skip a row whose id already exists, so repeated runs leave exactly rows 1 and
        // 2 in orders.
        String insert = format.isMySQL() ? "INSERT IGNORE INTO orders VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
                : "INSERT INTO orders VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?) ON CONFLICT DO NOTHING";
        try (Connection c = DriverManager.getConnection(url, p.getUserName(), p.getPassword());
             Statement s = c.createStatement()) {
            // customers gets its columns only; no rows are inserted into it.
            s.execute("CREATE TABLE IF NOT EXISTS customers (id INT PRIMARY KEY, name VARCHAR(40))");
            s.execute("CREATE TABLE IF NOT EXISTS orders (id INT PRIMARY KEY, item VARCHAR(40), city VARCHAR(40), qty BIGINT,"
                    + " price DOUBLE PRECISION, paid BOOLEAN, created TIMESTAMP NULL, data " + bytes + ", extra " + json + ")");
            try (PreparedStatement row = c.prepareStatement(insert)) {
                row.setInt(1, 1);
                row.setString(2, "lamp");
                row.setString(3, "Oslo");
                row.setLong(4, 5000000000L);
                row.setDouble(5, 19.5);
                row.setBoolean(6, true);
                row.setTimestamp(7, new Timestamp(1600000000000L));
                row.setBytes(8, new byte[] {1, 2, 3});
                // PostgreSQL takes the string for its JSON column as Types.OTHER, while MariaDB
                // gets a plain VARCHAR.
                row.setObject(9, "{\"color\": \"red\"}", format.isMySQL() ? java.sql.Types.VARCHAR : java.sql.Types.OTHER);
                row.executeUpdate();
                // The statement keeps its parameters, so row 2 reuses it with id 2 and every other
                // column set to null.
                row.setInt(1, 2);
                for (int i = 2; i <= 9; i++) {
                    row.setNull(i, java.sql.Types.NULL);
                }
                row.executeUpdate();
            }
        }
    }
}
