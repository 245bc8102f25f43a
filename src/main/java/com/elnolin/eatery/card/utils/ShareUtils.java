/*
 * Reads and writes string values in a named SharedPreferences file private to the app.
 */
package com.elnolin.eatery.card.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Text values in a private SharedPreferences file.
 */
public class ShareUtils {

	public static SharedPreferences getSP(String name, Context context) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String getValue(SharedPreferences sp, String key, String defValue) {
		// defValue comes back when the key is unset.
		return sp.getString(key, defValue);
	}

	/**
	 * An unset key gives "".
	 */
	public static String getValue(SharedPreferences sp, String key) {
		return sp.getString(key, "");
	}

	/**
	 * Written at once, so a read right after sees the value.
	 */
	public static void updateValue(SharedPreferences sp, String key, String value) {
		// commit writes to disk synchronously before returning, unlike apply; its boolean result
		// is not looked at.
		sp.edit().putString(key, value).commit();
	}
}
