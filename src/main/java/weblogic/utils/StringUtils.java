package weblogic.utils;

import java.util.StringTokenizer;

/**
 * String helpers.
 */
public final class StringUtils {
	private StringUtils() {
	}

	/**
	 * Splits a string at every one of the delimiter characters; empty
	 * pieces are dropped.
	 * 
	 * @param returnDelims whether the delimiters are returned as pieces too
	 */
	public static String[] splitCompletely(String s, String delims, boolean returnDelims) {
		StringTokenizer st = new StringTokenizer(s, delims, returnDelims);
		String[] result = new String[st.countTokens()];
		for (int i = 0; i < result.length; i++) {
			result[i] = st.nextToken();
		}
		return result;
	}
}
