/*
 * Checks that SettingsFile.save and load round-trip a map holding non-ASCII text, an integer and a
 * list of CommandOption. For a file of junk bytes or a missing file, load must return null. save
 * must return false when the parent directory does not exist.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SettingsFileTest {

	@TempDir
	Path dir;

	@Test
	void savesAndLoadsSettingsMap() {
		Map<String, Object> map = new HashMap<>();
		// Characters outside Latin-1 show whether text survives the save and load unchanged.
		map.put("name", "Grüße \u4e2d");
		map.put("count", 3);
		map.put("options", new ArrayList<>(Arrays.asList(new CommandOption("--gzip"), new CommandOption("--db", "shop"))));
		Path file = dir.resolve("tasks.settings");

		assertTrue(SettingsFile.save(file, map));
		// Equality of the whole map also covers the CommandOption list, compared element by
		// element.
		assertEquals(map, SettingsFile.load(file, null));
	}

	@Test
	void unreadableOrMissingFileLoadsNull() throws Exception {
		Path file = dir.resolve("broken.settings");
		Files.write(file, new byte[] {1, 2, 3});
		assertNull(SettingsFile.load(file, null));
		assertNull(SettingsFile.load(dir.resolve("absent.settings"), null));
		assertFalse(SettingsFile.save(dir.resolve("no/such/dir/x.settings"), new HashMap<>()));
	}
}
