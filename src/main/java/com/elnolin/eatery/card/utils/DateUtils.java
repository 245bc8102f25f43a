/*
 * Holds shared, immutable date formats so callers format and parse without building their own.
 */
package com.elnolin.eatery.card.utils;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Shared date formats. FastDateFormat is thread-safe, formats a Date or a Long of epoch
 * milliseconds, and parses text back into a Date.
 */
public class DateUtils {
	/**
	 * Date as picked in the date picker.
	 */
	public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd");

	/**
	 * Same fields as DATE_FORMAT, separated by slashes.
	 */
	public static final FastDateFormat DATE_FORMAT1 = FastDateFormat.getInstance("yyyy/MM/dd");

	public static final FastDateFormat DATETIME_FORMAT2 = FastDateFormat.getInstance("yyyy-MM-dd HH:mm:ss");

	/**
	 * Time of day only, in 24-hour form.
	 */
	public static final FastDateFormat SHORT_TIME_FORMAT = FastDateFormat.getInstance("HH:mm:ss");

	/**
	 * Year, month and day, with a Chinese unit character after each field.
	 */
	public static final FastDateFormat CHINESE_DATE_FORMAT = FastDateFormat.getInstance("yyyy年MM月dd日");
}
