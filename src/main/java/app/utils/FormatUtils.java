package app.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.input.BOMInputStream;

/**
 * Static text helpers shared by the views, wizards and transfers.
 */
public final class FormatUtils {

	private static final String[] BYTE_UNITS = { "KB", "MB", "GB", "TB", "PB" };

	private FormatUtils() {
	}

	/** null gives "", anything else its toString(). */
	public static String asString(Object value) {
		return value == null ? "" : value.toString();
	}

	/** "Collection" when singular, else "Collections". */
	public static String pluralize(String word, boolean singular) {
		return singular ? word : word + "s";
	}

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/**
	 * Display text of a value. An enum constant without its own toString() shows its name in
	 * words, e.g. NUMBER_LONG as "Number Long".
	 */
	public static String format(Object value) {
		if (value instanceof Enum && value.toString().equals(((Enum<?>) value).name())) {
			StringBuilder sb = new StringBuilder();
			for (String word : ((Enum<?>) value).name().toLowerCase(Locale.ROOT).split("_+")) {
				if (word.isEmpty())
					continue;
				if (sb.length() > 0)
					sb.append(' ');
				sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
			}
			return sb.toString();
		}
		return asString(value);
	}

	/** 512 gives "512 bytes", 1536 gives "1.50 KB". */
	public static String formatBytes(Number bytes) {
		double value = bytes.doubleValue();
		if (Math.abs(value) < 1024)
			return bytes.longValue() + " bytes";
		int unit = -1;
		while (Math.abs(value) >= 1024 && unit < BYTE_UNITS.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.2f %s", value, BYTE_UNITS[unit]);
	}

	/** "850 ms", "12.345 s" or "2 min 5 s"; no duration gives "". */
	public static String formatDuration(Duration duration) {
		if (duration == null)
			return "";
		long millis = duration.toMillis();
		if (millis < 1000)
			return millis + " ms";
		if (millis < 60_000)
			return String.format(Locale.US, "%.3f s", millis / 1000.0);
		return String.format(Locale.US, "%d min %d s", millis / 60_000, (millis / 1000) % 60);
	}

	/** Backslash-escapes backslashes and backquotes, for names shown inside backquotes. */
	public static String escape(String text) {
		return asString(text).replace("\\", "\\\\").replace("`", "\\`");
	}

	/** Text shown for an optional setting: blank gives "(none)". */
	public static String toDisplayText(String text) {
		return isBlank(text) ? "(none)" : text;
	}

	/**
	 * Buffered reader over a text stream, gunzipped first when gzipped. A UTF-8 byte order mark
	 * is skipped; the text is read as UTF-8.
	 */
	public static Reader toReader(InputStream in, boolean gzipped) throws IOException {
		InputStream raw = gzipped ? new GZIPInputStream(in) : in;
		InputStream text = BOMInputStream.builder().setInputStream(raw).get();
		return new BufferedReader(new InputStreamReader(text, StandardCharsets.UTF_8));
	}

	/**
	 * One PATH entry made usable as a file path: surrounding blanks and quotes are removed and a
	 * leading "~" stands for the user's home folder.
	 */
	public static String normalizePath(String path) {
		String p = asString(path).trim();
		if (p.length() >= 2 && p.startsWith("\"") && p.endsWith("\""))
			p = p.substring(1, p.length() - 1);
		if (p.equals("~") || p.startsWith("~/"))
			p = System.getProperty("user.home") + p.substring(1);
		return p;
	}
}
