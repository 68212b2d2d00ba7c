/*
 * Tests JdbcConnectionProvider's URL building for servers that have no local test instance, and
 * that failing connects surface as ConnectionException. buildUrl adds each format's default port
 * when the entry gives none.
 */
package t3.veltavio.jdbc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppState;

import app.veltavio.SqlFormat;
import t3.utils.connman.ConnectionException;
import t3.veltavio.connman.ConnectionProfileDto;

class JdbcConnectionProviderTest {

    @TempDir
    Path dataDir;

    @Test
    void serversThatCannotRunHereAreReachedThroughTheirOwnUrls() {
        System.setProperty(AppState.DATA_DIR_PROPERTY, dataDir.toString());
        ConnectionProfileDto profile = new ConnectionProfileDto();
        profile.setEntries(Collections.singletonList("127.0.0.1"));
        profile.setDatabase("db");
        profile.setServiceName("ORCL");
        assertEquals("jdbc:jtds:sqlserver://127.0.0.1:1433/db", JdbcConnectionProvider.buildUrl(SqlFormat.MSSQL, profile));
        // The Oracle URL uses the service name ORCL rather than the database "db".
        assertEquals("jdbc:oracle:thin:@//127.0.0.1:1521/ORCL", JdbcConnectionProvider.buildUrl(SqlFormat.ORACLE_12C, profile));
        assertEquals("jdbc:mariadb://127.0.0.1:3306/db", JdbcConnectionProvider.buildUrl(SqlFormat.MYSQL, profile));

        // Nothing listens on port 1; the Oracle driver is not installed.
        profile.setEntries(Collections.singletonList("127.0.0.1:1"));
        for (SqlFormat format : new SqlFormat[] {SqlFormat.MSSQL, SqlFormat.ORACLE}) {
            profile.setSqlFormat(format);
            // Both failures, a refused port for MSSQL and a driver that cannot load for Oracle,
            // arrive as ConnectionException.
            assertThrows(ConnectionException.class, () -> new JdbcConnectionProvider(format).withProfile(profile).createConnection());
        }
        // Removes the data-directory property set at the start of the test.
        System.clearProperty(AppState.DATA_DIR_PROPERTY);
    }
}
