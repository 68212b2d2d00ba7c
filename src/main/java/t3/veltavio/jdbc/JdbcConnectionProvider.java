/*
 * Builds JDBC connections for one SqlFormat. Instances never change: withProfile and
 * withProgressTracker return new providers that carry the other fields over. A profile must
 * therefore be set that way before createConnection reads it. createConnection builds the URL from
 * the profile, loads the format's driver and connects through DriverManager. It wraps the result
 * in a JdbcConnection with a new JdbcConverter and this provider's statement builder.
 */
package t3.veltavio.jdbc;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import app.veltavio.AppContext;
import app.veltavio.ConnectionProvider;
import app.veltavio.SqlConnection;
import app.veltavio.SqlFormat;
import app.veltavio.SqlStatementBuilder;
import app.veltavio.StatementBuilder;
import t3.utils.connman.ConnectionException;
import t3.utils.connman.ProgressTracker;
import t3.veltavio.connman.ConnectionProfileDto;

/**
 * Opens JDBC connections for the profiles of one dialect. The with methods return a new provider.
 */
public class JdbcConnectionProvider implements ConnectionProvider {

    private final SqlFormat format;
    private final ConnectionProfileDto profile;
    private final ProgressTracker tracker;

    public JdbcConnectionProvider(SqlFormat format) {
        // The public constructor leaves profile and tracker null, so createConnection needs a
        // provider made by withProfile.
        this(format, null, null);
    }

    private JdbcConnectionProvider(SqlFormat format, ConnectionProfileDto profile, ProgressTracker tracker) {
        this.format = format;
        this.profile = profile;
        this.tracker = tracker;
    }

    @Override
    public ConnectionProfileDto getProfile() {
        return profile;
    }

    @Override
    public ConnectionProvider withProfile(ConnectionProfileDto profile) {
        return new JdbcConnectionProvider(format, profile, tracker);
    }

    @Override
    public ConnectionProvider withProgressTracker(ProgressTracker progressTracker) {
        return new JdbcConnectionProvider(format, profile, progressTracker);
    }

    @Override
    public SqlFormat getSqlFormat() {
        return format;
    }

    @Override
    public StatementBuilder createStatementBuilder() {
        return new SqlStatementBuilder(format);
    }

    @Override
    public SqlConnection createConnection() throws ConnectionException {
        String url = buildUrl(format, profile);
        Properties info = new Properties();
        // Properties is a Hashtable and rejects null values, so the user name must be non-null; an
        // empty name is sent as it is. The password goes in only when one is set.
        info.setProperty("user", profile.getUserName());
        if (profile.getPassword() != null) {
            info.setProperty("password", profile.getPassword());
        }
        try {
            // The driver is loaded before each connect. An IOException from loading is reported as
            // a failed connection, the same way as an SQLException.
            AppContext.loadDriver(format.getDriverType());
            Connection connection = DriverManager.getConnection(url, info);
            // The method reference lets JdbcConnection create a fresh SqlStatementBuilder for this
            // format each time it asks.
            return new JdbcConnection(profile, connection, this::createStatementBuilder, new JdbcConverter());
        } catch (SQLException | IOException e) {
            throw new ConnectionException("Could not connect to " + profile.getDisplayName(true) + ": " + e.getMessage(), e);
        }
    }

    /**
     * The first server entry ("host" or "host:port", the dialect's port by default) and the
     * database, or for Oracle the service name.
     */
    static String buildUrl(SqlFormat format, ConnectionProfileDto profile) {
        String server = profile.getEntries().isEmpty() ? "localhost" : String.valueOf(profile.getEntries().get(0)).trim();
        if (server.indexOf(':') < 0) {
            server += ":" + defaultPort(format);
        }
        // MySQL goes through the MariaDB driver's URL form and MSSQL through jTDS. Both Oracle
        // formats use the thin driver with the service name instead of the database.
        switch (format) {
            case MYSQL:
                return "jdbc:mariadb://" + server + "/" + profile.getDatabase();
            case MSSQL:
                return "jdbc:jtds:sqlserver://" + server + "/" + profile.getDatabase();
            case ORACLE:
            case ORACLE_12C:
                return "jdbc:oracle:thin:@//" + server + "/" + profile.getServiceName();
            case POSTGRES:
                return "jdbc:postgresql://" + server + "/" + profile.getDatabase();
            default:
                // Any SqlFormat without a case here is rejected with an exception naming it.
                throw new IllegalArgumentException(format.name());
        }
    }

    static int defaultPort(SqlFormat format) {
        // The checks run in order MySQL, MSSQL, Oracle; any other format gets PostgreSQL's 5432.
        return format.isMySQL() ? 3306 : format.isMSSQL() ? 1433 : format.isOracle() ? 1521 : 5432;
    }
}
