package t3.utils.hub;

import org.pmw.tinylog.Logger;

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

	public void logConnected(Object config, Object connectMode) {
		Logger.info("Usage: connect {} ({})", config, connectMode);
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
