package m2soft.ers.common.util;

/**
 * String helpers.
 */
public class StringUtil {

	/**
	 * Returns the first value that is neither null nor empty, or null.
	 */
	public static String takeValid(String[] values) {
		// Earlier entries win, e.g. {null, "", "a"} gives "a".
		for (String value : values) {
			if (value != null && value.length() > 0) {
				return value;
			}
		}
		return null;
	}
}
