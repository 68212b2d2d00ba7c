package app.utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.DialogUtils;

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

	/**
	 * Absolute names pass through unchanged; a relative name such as "a/b.txt" becomes
	 * "<user.home>/a/b.txt".
	 */
	public static String resolveFromHome(String fileName) {
		if (Paths.get(fileName).isAbsolute()) {
			return fileName;
		} else {
			return Paths.get(System.getProperty("user.home")).resolve(fileName).toString();
		}
	}

	/**
	 * If true is returned, the file is OK to write.
	 * If false, the user has indicated that they do not want to write the file.
	 */
	public static boolean confirmOverwrite(Shell shell, String fileName) {
		// Only an existing file opens the dialog, and the message shows just its file name, not
		// the full path.
		Path path = Paths.get(fileName);
		if (Files.exists(path)) {
			return DialogUtils.openConfirm(shell, "Confirm Save As", String.format("%s already exists.\nDo you want to replace it?", Paths.get(fileName).getFileName()));
		}
		return true;
	}
}
