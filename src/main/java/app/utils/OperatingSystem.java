/*
 * Classifies the platform from the os.name property on the first get() call and caches the result.
 * The is-checks compare against that cached value, while getFullName reads the raw property on
 * each call.
 */
package app.utils;

import java.lang.management.ManagementFactory;
import java.util.List;

public enum OperatingSystem {
	
	WINDOWS,
	MAC,
	LINUX,
	OTHER;
	
	/**
	 * Null until the first get() call, then reused for the life of the class.
	 */
	private static OperatingSystem operatingSystem;

	public static OperatingSystem get() {
		if (operatingSystem == null) {
			String os = System.getProperty("os.name", "generic").toLowerCase();
			// Mac is tested first because "darwin" contains "win" and would otherwise be classed
			// as Windows.
			if ((os.contains("mac") || os.contains("darwin"))) {
	            operatingSystem = MAC;
	        } else if(os.contains("win")) {
	            operatingSystem = WINDOWS;
	        } else if(os.contains("nux")) {
	            operatingSystem = LINUX;
	        } else {
	            operatingSystem = OTHER;
	        }	
		}
		return operatingSystem;
	}
	
	public static boolean isWindows() {
		return WINDOWS.equals(get());
	}
	
	public static boolean isMac() {
		return MAC.equals(get());
	}
	
	public static boolean isLinux() {
		return LINUX.equals(get());
	}
	
	public static boolean isOther() {
		return OTHER.equals(get());
	}
	
	public static String getFullName() {
		return System.getProperty("os.name");
	}
	
	// True when running under an IntelliJ IDEA java agent
	public static boolean isDevEnvironment() {
		List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();
		// Matches an argument that starts with -javaagent and contains "idea" anywhere, such as
		// the IDE's agent jar path.
		return arguments.stream().anyMatch((arg) -> {
			return arg.startsWith("-javaagent") && arg.contains("idea");
		});
	}
}
