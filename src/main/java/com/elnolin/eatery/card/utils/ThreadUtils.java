/*
 * Starts each runnable on a fresh, unpooled thread; nothing limits or joins these threads.
 */
package com.elnolin.eatery.card.utils;

/**
 * Runs work off the UI thread.
 */
public class ThreadUtils {

	/**
	 * Starts the runnable on a new thread and returns at once. The runnable handles its own
	 * errors and posts view changes back with runOnUiThread.
	 */
	public static void run(Runnable runnable) {
		new Thread(runnable).start();
	}
}
