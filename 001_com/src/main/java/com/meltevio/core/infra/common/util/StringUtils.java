package com.meltevio.core.infra.common.util;

/**
 * String and string-array helpers of the infrastructure layer.
 */
public class StringUtils {

	/**
	 * True for null and for the empty string; a string of blanks is not empty.
	 */
	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * Returns a copy of the array without the element at the given index.
	 */
	public static String[] removeElement(String[] array, int index) {
		// The index must lie in 0..length-1, else an exception is thrown; removing index 1 from
		// {a,b,c} gives {a,c}.
		String[] result = new String[array.length - 1];
		System.arraycopy(array, 0, result, 0, index);
		System.arraycopy(array, index + 1, result, index, array.length - index - 1);
		return result;
	}
}
