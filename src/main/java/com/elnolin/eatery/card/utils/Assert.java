/*
 * Validates input and turns each failed check into a BizValidateException with the caller's
 * message; each check returns normally when it passes.
 */
package com.elnolin.eatery.card.utils;

import com.elnolin.rerp.exception.BizValidateException;

import org.apache.commons.lang3.StringUtils;

/**
 * Input checks. A failed check throws an unchecked BizValidateException carrying the given text,
 * which the exception handler shows to the user.
 */
public class Assert {

	public static void isNotBlank(String value, String message) {
		// Blank means null, empty or whitespace only, so "  " fails.
		if (StringUtils.isBlank(value)) {
			throw new BizValidateException(message);
		}
	}

	public static void isNotNull(Object value, String message) {
		if (value == null) {
			throw new BizValidateException(message);
		}
	}

	/**
	 * Fails when the two texts differ; two nulls count as equal.
	 */
	public static void isEquals(String value, String other, String message) {
		if (!StringUtils.equals(value, other)) {
			throw new BizValidateException(message);
		}
	}

	/**
	 * Fails when value is larger than limit.
	 */
	public static void isLargerThanDefault(double value, double limit, String message) {
		// Equal values pass: value 5 with limit 5 returns normally, 5.01 throws.
		if (value > limit) {
			throw new BizValidateException(message);
		}
	}
}
