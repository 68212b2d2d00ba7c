/*
 * Pins down NameValidator by example. Database names must reject a dot, a space and 64 characters;
 * collection names must reject '$', system.users and the empty string; and a namespace must fail
 * when a 251-character collection sits under a short database.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NameValidatorTest {

	@Test
	void mongoNamingRules() {
		assertTrue(NameValidator.isValidDatabaseName("shop_2024"));
		assertFalse(NameValidator.isValidDatabaseName("my.db"));
		assertFalse(NameValidator.isValidDatabaseName("a b"));
		assertFalse(NameValidator.isValidDatabaseName("x".repeat(64)));
		assertTrue(NameValidator.isValidCollectionName("fs.files"));
		assertFalse(NameValidator.isValidCollectionName("price$"));
		assertFalse(NameValidator.isValidCollectionName("system.users"));
		assertFalse(NameValidator.isValidCollectionName(""));
		assertTrue(NameValidator.isValidNamespace("shop", "orders"));
		assertFalse(NameValidator.isValidNamespace("shop", "c".repeat(251)));
	}
}
