package com.meltevio.core.infra.common.util;

import java.util.ArrayList;

/**
 * Knuth-Morris-Pratt search of a pattern in a text.
 */
public class KmpStringFinder {

	/**
	 * Returns the start offsets (Integer, ascending) of the non-overlapping occurrences of the
	 * pattern in the text, scanning from left to right. An empty pattern has no occurrences.
	 */
	public ArrayList<Integer> KMP(String pattern, String text) {
		ArrayList<Integer> matches = new ArrayList<Integer>();
		int m = pattern.length();
		if (m == 0) {
			return matches;
		}
		// failure[i]: length of the longest proper border of pattern[0..i]
		int[] failure = new int[m];
		// k is the length of the border matched so far; "abab" gives failure {0, 0, 1, 2}.
		for (int i = 1, k = 0; i < m; i++) {
			while (k > 0 && pattern.charAt(i) != pattern.charAt(k)) {
				k = failure[k - 1];
			}
			if (pattern.charAt(i) == pattern.charAt(k)) {
				k++;
			}
			failure[i] = k;
		}
		// Text "aaaa" with pattern "aa" gives [0, 2], not [0, 1, 2].
		for (int i = 0, k = 0; i < text.length(); i++) {
			while (k > 0 && text.charAt(i) != pattern.charAt(k)) {
				k = failure[k - 1];
			}
			if (text.charAt(i) == pattern.charAt(k)) {
				k++;
			}
			if (k == m) {
				matches.add(Integer.valueOf(i - m + 1));
				// restart after the match so that matches do not overlap
				k = 0;
			}
		}
		return matches;
	}
}
