/*
 * Decides for each definition whether it is hidden: a config that requires a licence is hidden
 * unless the current licence type is a full licence. update swaps in a new licence, and the
 * volatile field lets checks on other threads see it.
 */
package t3.utils.connman;

import java.util.List;

import org.pmw.tinylog.Logger;

import t3.common.lic.LicenseType;

/**
 * Hides the configs the current licence does not open; follows licence changes through update.
 */
public class ConnectionFilter implements ConnectionFilterView {

    private volatile LicenseType license;

    /**
     * The list is used only for the debug count and is not kept.
     */
    public ConnectionFilter(LicenseType license, List visibleDefinitions) {
        this.license = license;
        Logger.debug("{} stored connections visible under {}", visibleDefinitions.size(), license);
    }

    public void update(LicenseType license) {
        this.license = license;
    }

    @Override
    public boolean isHidden(ConnectionDefinition definition) {
        // Definitions that are not a ConnectionConfig are never hidden, and a null licence counts
        // as not full.
        return definition instanceof ConnectionConfig && ((ConnectionConfig)definition).requiresLicense()
                && (license == null || !license.isFullLicense());
    }
}
