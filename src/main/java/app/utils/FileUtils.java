package app.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * True when the file starts with the gzip magic bytes 1f 8b. A missing or unreadable file is
	 * not zipped.
	 */
	public static boolean isZipped(Path path) {
		try (InputStream in = Files.newInputStream(path)) {
			return in.read() == 0x1f && in.read() == 0x8b;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * True when the file or folder can be written, or, when it doesn't exist yet, when its
	 * nearest existing parent folder can be written (so it can be created).
	 */
	public static boolean isWritable(File file) {
		File f = file.getAbsoluteFile();
		while (f != null && !f.exists())
			f = f.getParentFile();
		return f != null && Files.isWritable(f.toPath()) && (f.equals(file.getAbsoluteFile()) || f.isDirectory());
	}
}
