/*
 * Null-safe blank checks: null or whitespace-only strings count as blank.
 */
package br.veltaren.text;

public final class StringUtils {
	public static boolean isBlank(String s) {
		return ((s == null) || (s.trim().length() == 0));
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

}
