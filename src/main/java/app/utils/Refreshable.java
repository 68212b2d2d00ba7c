/*
 * A single-method interface; each implementer decides what refresh does.
 */
package app.utils;

public interface Refreshable {
	public void refresh();
}
