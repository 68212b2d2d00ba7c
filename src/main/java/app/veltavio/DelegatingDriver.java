/*
 * Wraps a JDBC driver and passes every Driver call straight to it. The wrapper adds only a check
 * of the wrapped driver's class name, so the driver it holds can be found again by name.
 */
package app.veltavio;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

class DelegatingDriver implements Driver {

    private final Driver delegate;

    public DelegatingDriver(Driver delegate) {
        this.delegate = delegate;
    }

    /**
     * Compares the wrapped driver's fully qualified class name, not the wrapper's own class name,
     * which is why matching works through the wrapper.
     */
    public boolean matchesClassName(String className) {
        return delegate.getClass().getName().equals(className);
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        return delegate.connect(url, info);
    }

    @Override
    public boolean acceptsURL(String url) throws SQLException {
        return delegate.acceptsURL(url);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return delegate.getPropertyInfo(url, info);
    }

    @Override
    public int getMajorVersion() {
        return delegate.getMajorVersion();
    }

    @Override
    public int getMinorVersion() {
        return delegate.getMinorVersion();
    }

    @Override
    public boolean jdbcCompliant() {
        return delegate.jdbcCompliant();
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return delegate.getParentLogger();
    }
}
