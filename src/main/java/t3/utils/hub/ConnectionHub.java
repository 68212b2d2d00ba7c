package t3.utils.hub;

import org.pmw.tinylog.Logger;

import t3.utils.connman.ConnectMode;
import t3.utils.connman.ConnectionConfig;

/**
 * The one place usage events are reported to. No analytics service exists, so each event is
 * recorded in the log.
 */
public enum ConnectionHub {
	INSTANCE;

	/** The program's connection manager, registered when it is built. */
	private volatile Object connectionManager;

	public void setConnectionManager(Object connectionManager) {
		this.connectionManager = connectionManager;
	}

	/** Records the kind of connection only, never its host or user. */
	public void logConnected(ConnectionConfig config, ConnectMode connectMode) {
		Logger.info("Usage: connect {} to a {} server", connectMode, config.getTopology());
	}

	public void logExecutedExport(String scope, String format, String dialect) {
		Logger.info("Usage: export {} as {}, SQL dialect {}", scope, format, dialect);
	}

	public void logDatabaseCount(Object connection, int count) {
		Logger.info("Usage: {} databases on {}", count, connection);
	}

	public void logCollectionCount(Object logKey, int count) {
		Logger.info("Usage: {} collections in {}", count, logKey);
	}
}
