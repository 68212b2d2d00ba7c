/*
 * Runs a supplier on an executor and returns a future whose cancel also interrupts the worker
 * thread. The shared runner reference holds the worker thread only while the supplier runs.
 */
package app.utils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public final class AsyncUtils {

	private AsyncUtils() {
	}

	/**
	 * Like CompletableFuture.supplyAsync, but cancel(true) also interrupts the thread running the
	 * supplier. A task cancelled before it starts never runs.
	 */
	public static <T> CompletableFuture<T> supplyAsync(Supplier<T> supplier, Executor executor) {
		AtomicReference<Thread> runner = new AtomicReference<>();
		CompletableFuture<T> future = new CompletableFuture<T>() {
			@Override
			public boolean cancel(boolean mayInterruptIfRunning) {
				boolean cancelled = super.cancel(mayInterruptIfRunning);
				Thread thread = runner.get();
				if (cancelled && mayInterruptIfRunning && thread != null)
					thread.interrupt();
				return cancelled;
			}
		};
		executor.execute(() -> {
			// A future cancelled while still queued is already done, so the supplier is skipped.
			if (future.isDone())
				return;
			runner.set(Thread.currentThread());
			try {
				future.complete(supplier.get());
			} catch (Throwable t) {
				future.completeExceptionally(t);
			} finally {
				// Cleared so that a later cancel cannot interrupt a thread the executor has
				// reused.
				runner.set(null);
			}
		});
		return future;
	}
}
