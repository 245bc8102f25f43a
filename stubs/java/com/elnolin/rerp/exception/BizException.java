// Stand-in for the maker's com.elnolin.rerp.exception.BizException (outside this project).
package com.elnolin.rerp.exception;

/**
 * A business failure whose message is meant for the user.
 */
public class BizException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BizException(String message) {
		super(message);
	}
}
