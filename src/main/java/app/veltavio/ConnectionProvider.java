/*
 * Creates the SQL connection and statement builder for one connection profile. The with-methods
 * give a provider that uses another profile or progress tracker.
 */
package app.veltavio;

import t3.veltavio.connman.ConnectionProfileDto;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ProgressTracker;

public interface ConnectionProvider {
    ConnectionProfileDto getProfile();

    /**
     * Returns a provider, so callers must use the returned value rather than expect this one to
     * change.
     */
    ConnectionProvider withProfile(ConnectionProfileDto profile);

    SqlFormat getSqlFormat();

    StatementBuilder createStatementBuilder();

    SqlConnection createConnection() throws ConnectionException;

    ConnectionProvider withProgressTracker(ProgressTracker progressTracker);
}
