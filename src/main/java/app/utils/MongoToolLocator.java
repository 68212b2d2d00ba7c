package app.utils;

import com.google.common.base.Strings;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.utils.settings.AppSettings;

/**
 * Provides helper methods to get the filenames of the three key Mongo
 * command-line tools: mongo, mongodump, and mongorestore.  Each tool has
 * several filename variants, which are searched for on the PATH.
 */
public class MongoToolLocator {

	/**
	 * List of variants of each of the mongo command-line tools, each one
	 * in order of preference.
	 */
	private static final Map<String, List<String>> toolCandidates = new HashMap<>();
	
	static {
		// Candidates are tried in list order: ".exe" first, then the bare name, then the ".320"
		// suffix.
		toolCandidates.put("mongo", new ArrayList<String>());
		toolCandidates.put("mongodump", new ArrayList<String>());
		toolCandidates.put("mongorestore", new ArrayList<String>());
		
		toolCandidates.get("mongo").add("mongo.exe");
		toolCandidates.get("mongo").add("mongo");
		toolCandidates.get("mongo").add("mongo.320");
	
		toolCandidates.get("mongodump").add("mongodump.exe");
		toolCandidates.get("mongodump").add("mongodump");
		toolCandidates.get("mongodump").add("mongodump.320");
	
		toolCandidates.get("mongorestore").add("mongorestore.exe");
		toolCandidates.get("mongorestore").add("mongorestore");
		toolCandidates.get("mongorestore").add("mongorestore.320");
	}
	
	/**
	 * Cache of resolved paths to mongo command-line tools
	 */
	private static final Map resolvedPaths = new HashMap<>();	
	
	/**
	 * Returns the path of the first variant of the tool found on the PATH.
	 * For a name that is not a known tool, the name itself is searched for.
	 * 
	 * @param tool	One of mongo, mongodump, mongorestore
	 * @return The absolute path, or an empty string if nothing was found.
	 */
	public static String resolve(String tool) {
		// A path set in the preferences wins over the PATH.
		String configured = AppSettings.getInstance().getToolPath(tool);
		if (!configured.isEmpty()) {
			return configured;
		}
		if (resolvedPaths.containsKey(tool)) {
			return (String) resolvedPaths.get(tool);
		}
		// For a known tool the first candidate found on the PATH wins and is cached.
		if (toolCandidates.containsKey(tool)) {
			for (String candidate : toolCandidates.get(tool)) {
				String p = findOnPath(candidate);
				if ( ! Strings.isNullOrEmpty(p)) {
					resolvedPaths.put(tool, p);
					return p;
				}
			}
		}
		// Unknown names, and known tools with no candidate found, are searched for directly and
		// never cached.
		return findOnPath(tool);
	}
	
	public static String getMongoPath() {
		return resolve("mongo");
	}
	
	public static String getMongodumpPath() {
		return resolve("mongodump");
	}
	
	public static String getMongorestorePath() {
		return resolve("mongorestore");
	}
	
	/**
	 * Searches the PATH for an executable file with the given name.
	 * 
	 * @param filename
	 * @return The absolute path, or an empty string if nothing was found.
	 */
	public static String findOnPath(String filename) {
		// An unset PATH becomes "", which splits into a single empty entry; entries are searched
		// in PATH order.
		for (String path : Strings.nullToEmpty(System.getenv("PATH")).split(File.pathSeparator)) {
			try {
				File toolFile = Paths.get(FormatUtils.normalizePath(path), filename).toFile();
				// A match must both exist and be executable; otherwise the search moves on to the
				// next PATH entry.
				if (toolFile.exists()) {
					if (toolFile.canExecute()) {
						return toolFile.getAbsolutePath();
					}
				}				
			} catch (Exception e) {
				// A bad PATH entry is logged and skipped rather than ending the search.
				Logger.warn(e, "Looking for {0} in {1}", filename, path);				
			}
		}
		return "";
	}
}
