/*
 * Maps a server language code to the charset name for receipt text, normalizing the code to a
 * lower-case hyphenated key before the table lookup.
 */
package com.elnolin.eatery.card.remote.utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Charset of receipt text for the server's language code.
 */
public class LanguageCharsetHelper {
	private static final Map<String, String> CHARSETS = new HashMap<String, String>();

	static {
		CHARSETS.put("zh", "GBK");
		CHARSETS.put("zh-tw", "Big5");
		CHARSETS.put("zh-hk", "Big5");
		CHARSETS.put("ko", "EUC-KR");
		CHARSETS.put("ja", "Shift_JIS");
	}

	/**
	 * Accepts "zh_CN" or "zh-CN" in any case. A region without its own entry uses its language's
	 * (zh-CN gives GBK). An unknown language gives null; the caller then falls back to its
	 * default.
	 */
	public static String getCharset(String language) {
		if (language == null) {
			return null;
		}
		String key = language.replace('_', '-').toLowerCase(Locale.ENGLISH);
		String charset = CHARSETS.get(key);
		// A miss on a key with a region retries with the part before the first hyphen, so "ko-kr"
		// finds EUC-KR; a leading hyphen (index 0) skips the retry.
		if (charset == null && key.indexOf('-') > 0) {
			return CHARSETS.get(key.substring(0, key.indexOf('-')));
		}
		return charset;
	}
}
