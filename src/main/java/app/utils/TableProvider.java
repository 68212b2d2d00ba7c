package app.utils;

import java.util.Collection;

/**
 * With a single method, a lambda or method reference can serve as a provider.
 */
@FunctionalInterface
public interface TableProvider {

	/**
	 * Provides a list of all tables.
	 * @return The list of all tables
	 */
    public Collection<String> getTables();
}
