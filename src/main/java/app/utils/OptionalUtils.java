package app.utils;

import java.util.Optional;

/**
 * Contains utilities to enable working more effectively with {@link Optional} objects.
 */
public final class OptionalUtils {

	/**
	 * Hidden constructor
	 */
	private OptionalUtils() {
		super();
	}
	
	/**
	 * Returns the first of the {@link Optional} objects which is present, 
	 * or else Optional.empty().
	 * 
	 * @param list The list of {@link Optional} objects
	 * @return The first of the items in the list which has a value, or else Optional.empty().
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Optional firstPresent(Optional... list) {
		// Scans in argument order and returns empty when given no arguments; a null element throws
		// NullPointerException.
		for (Optional item : list) {
			if (item.isPresent())
				return item.map(t->t);
		}
		return Optional.empty();
	}
}
