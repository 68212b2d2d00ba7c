/*
 * Checks that the mongodump lookup passes over a PATH entry whose mongodump is not executable,
 * returns the absolute path of the next executable one, and returns an empty string when none
 * qualifies. mongodumpFoundWith starts this same class as a child JVM with a chosen PATH. Its main
 * prints the lookup result with no newline, and the parent reads that output as the answer.
 */
package app.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The locator reads the PATH of its own process, so each lookup runs in a child JVM given a PATH.
 */
class MongoToolLocatorTest {

	/** Child entry point: prints what the locator finds for mongodump. */
	public static void main(String[] args) {
		System.out.print(MongoToolLocator.getMongodumpPath());
	}

	@Test
	void findsExecutableMongodumpOnPath(@TempDir Path tmp) throws Exception {
		Path notExecutable = Files.createDirectory(tmp.resolve("a"));
		Files.createFile(notExecutable.resolve("mongodump")).toFile().setExecutable(false);
		Path bin = Files.createDirectory(tmp.resolve("b"));
		File tool = Files.createFile(bin.resolve("mongodump")).toFile();
		tool.setExecutable(true);

		// The non-executable directory comes first, so a match here shows the lookup passed over
		// it rather than taking the first name hit.
		assertEquals(tool.getAbsolutePath(), mongodumpFoundWith(notExecutable + File.pathSeparator + bin));
		assertEquals("", mongodumpFoundWith(notExecutable.toString()));
	}

	private static String mongodumpFoundWith(String path) throws Exception {
		ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), MongoToolLocatorTest.class.getName());
		// Only PATH is replaced; the rest of the child environment starts as a copy of this
		// process's.
		pb.environment().put("PATH", path);
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		Process p = pb.start();
		// Standard output is read to the end before waitFor, and a nonzero exit of the child fails
		// the test.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(0, p.waitFor());
		return out;
	}
}
