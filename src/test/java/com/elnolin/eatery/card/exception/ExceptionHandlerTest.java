/*
 * Checks how ExceptionHandler turns an exception into a message and hides the progress box once
 * per exception. The fakes record each message as "type title message" and count the hides.
 */
package com.elnolin.eatery.card.exception;

import static org.junit.Assert.assertEquals;

import com.elnolin.eatery.card.IMessageDisplay;
import com.elnolin.eatery.card.IProgressBox;
import com.elnolin.rerp.exception.BizValidateException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ExceptionHandlerTest {
	private final List<String> shown = new ArrayList<String>();
	private int hides;

	private final IMessageDisplay display = new IMessageDisplay() {
		@Override
		public void showMessage(String title, String message, short type) {
			shown.add(type + " " + title + " " + message);
		}
	};

	private final IProgressBox progressBox = new IProgressBox() {
		@Override
		public void show() {
		}

		@Override
		public void hide() {
			hides++;
		}
	};

	@Test
	public void bizFailureIsAWarningWithItsText() {
		ExceptionHandler handler = new ExceptionHandler();
		handler.setMessageDisplay(display);
		handler.setProgressBox(progressBox);
		handler.handlerException(new BizValidateException("密码不能为空"));
		// A BizValidateException shows its own text, with type 2 and title 提示.
		assertEquals("[2 提示 密码不能为空]", shown.toString());
		assertEquals(1, hides);
	}

	@Test
	public void otherFailureIsAnError() {
		ExceptionHandler handler = new ExceptionHandler();
		handler.setMessageDisplay(display);
		handler.setProgressBox(progressBox);
		handler.handlerException(new IOException("Connection refused"));
		handler.handlerException(new NullPointerException());
		// Other exceptions get type 3 and title 错误. The message is the exception's text, or 系统异常
		// when it has none, as with this NullPointerException.
		assertEquals("[3 错误 Connection refused, 3 错误 系统异常]", shown.toString());
		// One hide for each handled exception.
		assertEquals(2, hides);
	}

	@Test
	public void worksBeforeDisplayAndBoxAreSet() {
		// Passes as long as nothing is thrown when no display or progress box has been set.
		new ExceptionHandler().handlerException(new BizValidateException("x"));
	}
}
