/*
 * Turns Double values into display text, either through DecimalFormat patterns or through
 * BigDecimal for the shortest form.
 */
package com.elnolin.eatery.card.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Number texts for display. A null value gives an empty text.
 */
public class NumberUtils {

	/**
	 * Money with 2 decimals, e.g. "1020.50".
	 */
	public static String format(Double value) {
		return format(value, "0.00");
	}

	/**
	 * Money with thousands separators and 2 decimals, e.g. "1,020.50". Callers that read the text
	 * back remove the commas first.
	 */
	public static String format2(Double value) {
		return format(value, "#,##0.00");
	}

	/**
	 * The shortest text of the value, without trailing zeros: 100.0 gives "100", 12.50 gives
	 * "12.5".
	 */
	public static String doubleToString(Double value) {
		if (value == null) {
			return "";
		}
		BigDecimal decimal = BigDecimal.valueOf(value).stripTrailingZeros();
		if (decimal.scale() < 0) {
			// stripTrailingZeros turns 100.0 into 1E+2 with scale -2; setting scale 0 brings it
			// back to plain 100.
			decimal = decimal.setScale(0);
		}
		return decimal.toPlainString();
	}

	/**
	 * True when the value is zero up to rounding noise.
	 */
	public static boolean isZero(double value) {
		// A fixed tolerance of one millionth that applies to both signs, so -0.0000005 counts as
		// zero.
		return Math.abs(value) < 0.000001;
	}

	private static String format(Double value, String pattern) {
		if (value == null) {
			return "";
		}
		// US symbols keep "." as the decimal point and "," as the grouping separator on any device
		// locale.
		DecimalFormat decimalFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		// HALF_UP rounds an exact tie upward: 0.125 gives "0.13".
		decimalFormat.setRoundingMode(RoundingMode.HALF_UP);
		return decimalFormat.format(value);
	}
}
