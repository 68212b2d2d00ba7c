/*
 * Stores a settings map as XStream XML inside a single-entry zip archive in UTF-16 and reads it
 * back. save calls saveWithErrorDialog without a shell. Failures in both directions are logged,
 * and an error dialog appears only when a shell is given. A failed write returns false; a failed
 * or skipped read returns null.
 */
package app.utils;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.DialogUtils;

public class SettingsFile {

	private static final Charset utf16Charset = StandardCharsets.UTF_16;
	/**
	 * One shared XStream instance serves every save and load.
	 */
	private static final XStream xstream = XStreamFactory.create();
	
	public static boolean save(Path file, Map map) {
		return saveWithErrorDialog(file, map, null);
	}
	
	public static boolean saveWithErrorDialog(Path file, Map map, Shell shell) {
		boolean result = true;
		
		// The entry must be opened before XStream writes. Closing the inner writer flushes its
		// buffer into that entry and closes the archive stream before the outer try ends.
		try (ZipOutputStream archiveOut = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
			try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(archiveOut, utf16Charset))) {
				archiveOut.putNextEntry(new ZipEntry("3t.settings"));
				xstream.toXML(map, writer);
			}
		} catch (Exception e) {
			Logger.error("Could not write settings to file " + file);
			Logger.error(e);
			if (shell != null) {
				DialogUtils.showError(shell, "Error", "Couldn't write settings file", e);
			}
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns null when the file does not exist or any step fails; a file without the expected
	 * entry makes getInputStream fail and ends in the catch.
	 */
	public static Map load(Path file, Shell shell) {
		Map result = null;
		if (Files.exists(file)) {
			
			try (ZipFile zipIn = new ZipFile(file.toFile())) {
				ZipEntry settingsEntry = zipIn.getEntry("3t.settings");
				try (BufferedReader reader = new BufferedReader(new InputStreamReader(zipIn.getInputStream(settingsEntry), utf16Charset))) {
					// Content that is not a Map throws ClassCastException here and is caught, so
					// the result stays null.
					result = (Map) xstream.fromXML(reader);
				}
			} catch (Exception e) {
				Logger.error("Could not read settings from " + file);
				Logger.error(e);
				if (shell != null) {
					DialogUtils.showError(shell, "Error", "Couldn't read settings file", e);
				}
			}
			
		}
		return result;
	}
	
}
