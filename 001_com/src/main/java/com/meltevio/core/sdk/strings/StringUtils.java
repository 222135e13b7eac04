package com.meltevio.core.sdk.strings;

import java.nio.charset.StandardCharsets;

/**
 * String helpers of the SDK.
 */
public class StringUtils {

	/**
	 * True for null and for the empty string; a string of blanks is not empty.
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Shortens the string so that its UTF-8 form takes at most maxBytes bytes, without splitting a
	 * character. Null stays null.
	 */
	public static String truncateStringByBytes(String str, int maxBytes) {
		// The whole string already fits. A negative maxBytes gives "" for any non-null string.
		if (str == null || str.getBytes(StandardCharsets.UTF_8).length <= maxBytes) {
			return str;
		}
		int bytes = 0;
		int end = 0;
		while (end < str.length()) {
			int codePoint = str.codePointAt(end);
			// One code point takes 1 to 4 UTF-8 bytes. For example, "aé" with maxBytes 2 gives
			// "a", as "é" needs 2 more.
			int size = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8).length;
			if (bytes + size > maxBytes) {
				break;
			}
			bytes += size;
			// Advancing by charCount keeps a surrogate pair together.
			end += Character.charCount(codePoint);
		}
		return str.substring(0, end);
	}
}
