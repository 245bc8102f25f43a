/*
 * Tests RepeatUtils.doOnce with recorded callbacks. Repeats of one key inside INTERVAL are
 * dropped, and an exception from a callback goes to the given ExceptionHandler's message display.
 * Runs collects callback names and shown collects displayed messages.
 */
package com.elnolin.eatery.card.utils;

import static org.junit.Assert.assertEquals;

import com.elnolin.eatery.card.IMessageDisplay;
import com.elnolin.eatery.card.IRepeatCallback;
import com.elnolin.eatery.card.exception.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class RepeatUtilsTest {
	private final List<String> runs = new ArrayList<String>();
	private final List<String> shown = new ArrayList<String>();
	private final ExceptionHandler handler = new ExceptionHandler();

	private IRepeatCallback record(final String name) {
		return new IRepeatCallback() {
			@Override
			public void execute() {
				runs.add(name);
			}
		};
	}

	@Test
	public void repeatWithinIntervalIsDroppedPerKey() {
		// A fixed start time keeps the test off the real clock. Each key is used only in this
		// class, because doOnce keeps its last times in a static map that lives across tests.
		long t = 1000000L;
		RepeatUtils.doOnce("testPrintA", t, record("a1"), handler);
		RepeatUtils.doOnce("testPrintA", t + 500, record("a2"), handler);
		// Key B runs at the same instant that key A's repeat was dropped, so the guard is kept per
		// key, not globally.
		RepeatUtils.doOnce("testPrintB", t + 500, record("b1"), handler);
		// Exactly INTERVAL after a1 counts as no longer a repeat, so a3 runs. The expected list is
		// therefore a1, b1, a3.
		RepeatUtils.doOnce("testPrintA", t + RepeatUtils.INTERVAL, record("a3"), handler);
		assertEquals("[a1, b1, a3]", runs.toString());
	}

	@Test
	public void failureGoesToTheHandler() {
		handler.setMessageDisplay(new IMessageDisplay() {
			@Override
			public void showMessage(String title, String message, short type) {
				shown.add(message);
			}
		});
		// The exception's message is the message that reaches showMessage, with no title or prefix
		// added.
		RepeatUtils.doOnce("testPrintC", 1000000L, new IRepeatCallback() {
			@Override
			public void execute() {
				throw new IllegalStateException("打印失败");
			}
		}, handler);
		assertEquals("[打印失败]", shown.toString());
	}
}
