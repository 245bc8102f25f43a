// Stand-in for the maker's com.elnolin.rerp.exception.BizValidateException (outside this
// project).
package com.elnolin.rerp.exception;

/**
 * A failed input check; the message tells the user what to fix.
 */
public class BizValidateException extends BizException {
	private static final long serialVersionUID = 1L;

	public BizValidateException(String message) {
		super(message);
	}
}
