package app.utils;

import java.util.LinkedHashMap;
import java.util.function.Function;

/**
 * A map that creates the value of a missing key on the first get(). Keys keep the order in which
 * they were first asked for.
 */
public class LazyMap<K, V> extends LinkedHashMap<K, V> {

	private final Function<? super K, ? extends V> factory;

	public LazyMap(Function<? super K, ? extends V> factory) {
		this.factory = factory;
	}

	@Override
	@SuppressWarnings("unchecked")
	public V get(Object key) {
		return computeIfAbsent((K) key, factory);
	}
}
