package app.utils;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A daemon thread with a readable name, so background work never keeps the program alive and
 * shows up by name in thread dumps and logs.
 */
public class NamedThread extends Thread {

	public NamedThread(Runnable task, String name) {
		super(task, name);
		setDaemon(true);
	}

	/**
	 * Factory for executors: threads are named "prefix-1", "prefix-2", ...
	 */
	public static ThreadFactory threadFactory(String prefix) {
		AtomicInteger count = new AtomicInteger();
		return task -> new NamedThread(task, prefix + "-" + count.incrementAndGet());
	}
}
