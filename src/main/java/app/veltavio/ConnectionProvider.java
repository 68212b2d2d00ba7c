package app.veltavio;

import t3.veltavio.connman.ConnectionProfileDto;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ProgressTracker;

public interface ConnectionProvider {
    ConnectionProfileDto getConnManager();

    /**
     * Implementations decide whether these with methods return a new provider or modify this one.
     */
    ConnectionProvider withConnManager(ConnectionProfileDto profile);

    SqlFormat getSqlFormat();

    StatementBuilder createStatementBuilder();

    SqlConnection createConnection() throws ConnectionException;

    ConnectionProvider withPool(ProgressTracker progressTracker);
}
