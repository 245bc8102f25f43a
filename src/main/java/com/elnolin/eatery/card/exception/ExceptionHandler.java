/*
 * Turns a caught Throwable into a message the user sees. The progress box is hidden first,
 * failures other than BizException are logged with a stack trace, and a titled dialog is raised
 * through the message display. Both collaborators are injected by setters after construction.
 */
package com.elnolin.eatery.card.exception;

import com.elnolin.eatery.card.IMessageDisplay;
import com.elnolin.eatery.card.IProgressBox;
import com.elnolin.eatery.card.vo.InfoItem;
import com.elnolin.rerp.exception.BizException;

import org.apache.commons.lang3.StringUtils;

/**
 * Hides the progress box and shows the failure's message. A BizException (a check that failed,
 * with text meant for the user) is shown as a warning, anything else as an error. Until the
 * display and the box are set, the matching step is skipped.
 */
public class ExceptionHandler implements IExceptionHandler {
	private IMessageDisplay messageDisplay;
	private IProgressBox progressBox;

	@Override
	public void handlerException(Throwable t) {
		// The box is hidden even when t is null, so a call with null only clears the progress
		// state.
		if (progressBox != null) {
			progressBox.hide();
		}
		if (t == null) {
			return;
		}
		if (!(t instanceof BizException)) {
			// Business failures carry text meant for the user and are not logged; every other
			// failure prints its stack trace.
			t.printStackTrace();
		}
		if (messageDisplay == null) {
			return;
		}
		String message = t.getMessage();
		if (t instanceof BizException) {
			messageDisplay.showMessage("提示", StringUtils.isBlank(message) ? "操作失败" : message, InfoItem.LEVEL_WARN);
		} else {
			messageDisplay.showMessage("错误", StringUtils.isBlank(message) ? "系统异常" : message, InfoItem.LEVEL_ERROR);
		}
	}

	@Override
	public void setMessageDisplay(IMessageDisplay messageDisplay) {
		this.messageDisplay = messageDisplay;
	}

	@Override
	public void setProgressBox(IProgressBox progressBox) {
		this.progressBox = progressBox;
	}
}
