/*
 * Checks that SQL connection profiles written through one SqlConnectionStore come back intact from
 * a fresh store on the same XML file, without their password, and still connect to the test hosts.
 * A second test covers a refused connection and a profile file in an older element layout. Each
 * store is built only from a file path, so a new instance always re-reads from disk.
 */
package t3.utils.connman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.veltavio.SqlConnection;
import app.veltavio.SqlFormat;
import t3.veltavio.connman.ConnectionProfileDto;
import t3.veltavio.connman.SqlTestHosts;

class SqlConnectionStoreTest {

    @TempDir
    Path dir;

    @Test
    void profilesAreSavedReadBackAndConnected() throws Exception {
        Path file = dir.resolve("sql.xml");
        // updateIndex receives the profile list to change, and the two added profiles are then
        // persisted to sql.xml.
        SqlConnectionStore node = new SqlConnectionStore(file);
        node.updateIndex(index -> {
            index.add(SqlTestHosts.profile(SqlFormat.MYSQL));
            index.add(SqlTestHosts.profile(SqlFormat.POSTGRES));
        });

        // A second store on the same path proves the data came from the file rather than from the
        // first instance.
        List<ConnectionProfileDto> read = new SqlConnectionStore(file).getInput();
        assertEquals(2, read.size());
        // The saved XML must not hold a password element whose text ends in sqltest.
        assertFalse(Files.readString(file).contains("sqltest</password"));
        for (ConnectionProfileDto profile : read) {
            ConnectionProfileDto given = SqlTestHosts.profile(profile.getSqlFormat());
            assertEquals(given.getEntries(), profile.getEntries());
            assertEquals(given.getDisplayName(true), profile.getDisplayName(true));
            // Profiles read back carry no password, so the one from the test host profile of the
            // same format is restored before connecting.
            assertNull(profile.getPassword());
            profile.setPassword(given.getPassword());
            try (SqlConnection connection = new SqlConnectionStore(file).connect(profile, null)) {
                assertFalse(connection.isClosed());
                // The sqltest catalog must be visible through the new connection.
                assertTrue(connection.getCatalogNames().stream().anyMatch(c -> c.getName().equals("sqltest")));
            }
        }
    }

    @Test
    void refusedConnectionAndOlderProfileForm() throws Exception {
        ConnectionProfileDto profile = SqlTestHosts.profile(SqlFormat.POSTGRES);
        // Nothing listens on port 1 of the loopback address, so connect must fail with
        // ConnectionException; none.xml need not exist for that.
        profile.setEntries(Collections.singletonList("127.0.0.1:1"));
        assertThrows(ConnectionException.class, () -> new SqlConnectionStore(dir.resolve("none.xml")).connect(profile, null));

        Path file = dir.resolve("alt.xml");
        // Profile in the older sqlProfileAlt element form, with its fields under the element names
        // shown here.
        Files.writeString(file, "<list><sqlProfileAlt><Yt>old</Yt><userName>u</userName><Yy><string>db:3306</string></Yy>"
                + "<NK>MYSQL</NK><database>d</database></sqlProfileAlt></list>");
        ConnectionProfileDto old = (ConnectionProfileDto) new SqlConnectionStore(file).getInput().get(0);
        // The display name is built as name (user@entry/database): old, u, db:3306 and d give "old
        // (u@db:3306/d)".
        assertEquals("old (u@db:3306/d)", old.getDisplayName(true));
        assertEquals(SqlFormat.MYSQL, old.getSqlFormat());
    }
}
