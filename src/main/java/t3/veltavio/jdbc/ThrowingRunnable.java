/*
 * Runnable whose body may throw checked exceptions; used for close actions.
 */
package t3.veltavio.jdbc;

@FunctionalInterface
public interface ThrowingRunnable {
    void run() throws Exception;
}
