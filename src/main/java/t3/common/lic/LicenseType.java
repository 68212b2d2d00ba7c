package t3.common.lic;

import app.utils.AppState;

/**
 * The kind of licence the program runs under. It also names the edition shown to the user.
 */
public enum LicenseType {

    /** No licence: every feature gated by an ActivationFeature is refused. */
    UNLICENSED("Free Edition", false),

    /** A full licence opens every feature. */
    FULL("Full Edition", true);

    private final String editionName;
    private final boolean fullLicense;

    LicenseType(String editionName, boolean fullLicense) {
        this.editionName = editionName;
        this.fullLicense = fullLicense;
    }

    public boolean isFullLicense() {
        return fullLicense;
    }

    /** The program name followed by the edition, e.g. "DataPilot Free Edition". */
    public String getFullAppName() {
        return AppState.getName() + " " + editionName;
    }
}
