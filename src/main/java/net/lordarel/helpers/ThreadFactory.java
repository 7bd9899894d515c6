/*
 * Wraps a runnable in a named Thread, optionally at the lowest scheduling priority; callers start
 * it and own its lifetime.
 */
package net.lordarel.helpers;

/**
 * Named threads for background work. The threads are returned unstarted.
 */
public final class ThreadFactory {

	private ThreadFactory() {}

	public static Thread newThread(Runnable runnable, String name) {
		return new Thread(runnable, name);
	}

	public static Thread newLowPriorityThread(Runnable runnable, String name) {
		Thread thread = new Thread(runnable, name);
		thread.setPriority(Thread.MIN_PRIORITY);
		return thread;
	}
}
