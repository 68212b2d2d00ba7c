package app.utils;

import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

public final class TimedLoops {

	private TimedLoops() {
	}

	/**
	 * Runs body while condition holds. When the loop is still going after timeoutMillis it stops
	 * with a TimeoutException; a single slow step is not cut short.
	 */
	public static void runWithTimeout(BooleanSupplier condition, Runnable body, long timeoutMillis) throws TimeoutException {
		long deadline = System.nanoTime() + timeoutMillis * 1_000_000L;
		while (condition.getAsBoolean()) {
			body.run();
			if (System.nanoTime() - deadline > 0)
				throw new TimeoutException("Loop did not finish within " + timeoutMillis + " ms");
		}
	}
}
