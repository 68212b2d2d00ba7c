/*
 * Anything that exposes a name, such as a catalog entry.
 */
package app.veltavio;

public interface Named {

    String getName();
}
