/*
 * Contract for error handling: implementations receive any Throwable and are handed the message
 * display and progress box to report through.
 */
package com.elnolin.eatery.card.exception;

import com.elnolin.eatery.card.IMessageDisplay;
import com.elnolin.eatery.card.IProgressBox;

/**
 * Central sink for errors caught on the UI thread or on worker threads.
 */
public interface IExceptionHandler {

	void handlerException(Throwable t);

	void setMessageDisplay(IMessageDisplay messageDisplay);

	void setProgressBox(IProgressBox progressBox);
}
