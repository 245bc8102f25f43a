/*
 * Wraps each backend reply in a success flag, a message and a text payload that callers parse as
 * needed.
 */
package com.elnolin.eatery.card.vo;

/**
 * Reply envelope of every backend call. data is text: JSON text when the caller parses it, or a
 * plain value (a count, a password, a config value).
 */
public class RemoteResult {
	private boolean success;
	private String message;
	/**
	 * Always text here; JSON content needs a second parse by the caller.
	 */
	private String data;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
