package m2soft.ers.report.core.cache;

import java.util.TreeMap;

import m2soft.ers.report.core.RequestInfo;

/**
 * Cache key helpers.
 */
public class CacheUtil {

	/**
	 * Makes the key from the request's values without its rdid, so the same request again has the
	 * same key.
	 */
	public static String makeKey(RequestInfo info) {
		// TreeMap sorts by key, so parameter order does not change the key, e.g. "{a=1, b=2}".
		TreeMap<String, String> values = new TreeMap<String, String>(info);
		values.remove("rdid");
		return values.toString();
	}
}
