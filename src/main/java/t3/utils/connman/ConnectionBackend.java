package t3.utils.connman;

import java.util.Collection;
import java.util.List;

/**
 * Opens, checks and closes connections, and turns configs into connection strings and back.
 */
public interface ConnectionBackend {

    MongoConnection connect(ConnectionConfig config) throws ConnectionException;

    /**
     * As connect, reporting the steps to the tracker (which may be null).
     */
    MongoConnection connectTracked(ConnectionConfig config, ProgressTracker tracker) throws ConnectionException;

    /**
     * True when the connection answers; when it does not, throws if asked to, else returns false.
     */
    boolean checkConnection(MongoConnection connection, boolean throwOnFailure) throws ConnectionException;

    void close(MongoConnection connection);

    /**
     * A new config from a connection string, or null when it is not one.
     */
    ConnectionConfig parseConfig(String uri);

    /**
     * A config for each connection string line of the text.
     */
    List<ConnectionConfig> parseConfigs(String text);

    String formatUri(ConnectionConfig config, boolean withPlaceholders, boolean withHidden, String pathDatabase);

    String formatList(Collection configs, boolean withPlaceholders, boolean withHidden);
}
