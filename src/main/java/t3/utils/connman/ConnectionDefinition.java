package t3.utils.connman;

import java.util.UUID;

/**
 * A stored connection as the connection manager windows list it (MongoDB configs, SQL profiles).
 */
public interface ConnectionDefinition {

    UUID getId();

    String getName();

    /**
     * Per-connection state kept with the definition and shared by its working copies.
     */
    Object getSettings();
}
