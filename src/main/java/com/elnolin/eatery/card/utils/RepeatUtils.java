/*
 * Keeps, per key, the time of the last accepted run and drops new runs that arrive within the
 * interval.
 */
package com.elnolin.eatery.card.utils;

import com.elnolin.eatery.card.IRepeatCallback;
import com.elnolin.eatery.card.exception.IExceptionHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Guards actions against repeated taps, e.g. printing the same receipt twice.
 */
public class RepeatUtils {
	/**
	 * A second run under the same key within this many milliseconds is dropped.
	 */
	public static final long INTERVAL = 3000;

	private static final Map<String, Long> LAST_TIMES = new HashMap<String, Long>();

	/**
	 * Runs the callback on the calling thread unless the last run under key started less than
	 * INTERVAL before time. Anything the callback throws goes to the handler.
	 */
	public static void doOnce(String key, long time, IRepeatCallback callback, IExceptionHandler handler) {
		synchronized (LAST_TIMES) {
			Long last = LAST_TIMES.get(key);
			// e.g. with the last run at 1000 and time 3500, 2500 < 3000, so the run is dropped;
			// time 4000 gives exactly 3000 and runs.
			if (last != null && time - last < INTERVAL) {
				return;
			}
			// The time is stored before the callback runs, so a failing run still blocks repeats.
			LAST_TIMES.put(key, time);
		}
		try {
			callback.execute();
		} catch (Throwable t) {
			handler.handlerException(t);
		}
	}
}
