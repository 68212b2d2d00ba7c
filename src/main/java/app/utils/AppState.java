package app.utils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Observable;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseType;
import t3.utils.gui.dialogs.DialogUtils;

/**
 * Program-wide state: its name, its licence and its data folder.
 * <p>
 * No licence file, key or server exists, so the program always runs unlicensed and nothing here
 * can turn a licence on.
 */
public final class AppState {

	/** System property naming the data folder; tests point it at a temporary folder. */
	public static final String DATA_DIR_PROPERTY = "app.data.dir";

	private static final String NAME = "DataPilot";

	/** Never assigned in the program. */
	private static LicenseType license = LicenseType.UNLICENSED;

	/** Notifies observers of licence changes; as the licence never changes, it stays quiet. */
	private static final Observable licenseObservable = new Observable();

	private static final AppInfo appInfo = new AppInfo();

	private AppState() {
	}

	public static String getName() {
		return NAME;
	}

	public static LicenseType getLicense() {
		return license;
	}

	public static Observable getLicenseObservable() {
		return licenseObservable;
	}

	public static AppInfo getAppInfo() {
		return appInfo;
	}

	public static boolean hasFeature(ActivationFeature feature) {
		return getLicense().isFullLicense();
	}

	/**
	 * Returns true when the licence opens the feature. Otherwise tells the user that the feature is
	 * not in this edition and returns false.
	 */
	public static boolean checkFeature(Shell shell, ActivationFeature feature) {
		if (hasFeature(feature)) {
			return true;
		}
		String edition = getAppInfo().getEdition().getFullAppName();
		Logger.info("Feature {} refused in {}", feature, edition);
		DialogUtils.openInformation(shell, "Not Available in This Edition",
				feature.getDisplayName() + " is not available in this edition (" + edition + ").");
		return false;
	}

	/**
	 * A file in the data folder: "~/.datapilot" unless the system property app.data.dir names
	 * another. The folder is created when missing.
	 */
	public static Path resolvePath(String fileName) {
		String dir = System.getProperty(DATA_DIR_PROPERTY);
		Path folder = dir != null ? Paths.get(dir) : Paths.get(System.getProperty("user.home"), ".datapilot");
		try {
			Files.createDirectories(folder);
		} catch (IOException e) {
			Logger.error(e, "Could not create the data folder {}", folder);
		}
		return folder.resolve(fileName);
	}

	/** What the program tells about itself. */
	public static final class AppInfo {

		private AppInfo() {
		}

		/** The edition follows the licence. */
		public LicenseType getEdition() {
			return getLicense();
		}
	}
}
