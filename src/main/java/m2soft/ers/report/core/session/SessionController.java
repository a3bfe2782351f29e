/*
 * Shares each RequestInfo by its rdid across requests and threads; a later put with the same rdid
 * replaces the earlier one, and this class removes none.
 */
package m2soft.ers.report.core.session;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import m2soft.ers.report.core.RequestInfo;

/**
 * The RequestInfo of each export or print, by rdid.
 */
public class SessionController {
	private static final Map<String, RequestInfo> sessions = new ConcurrentHashMap<String, RequestInfo>();

	public static RequestInfo getSession(String rdid) {
		return sessions.get(rdid);
	}

	public static void putSession(RequestInfo info) {
		sessions.put(info.getRdid(), info);
	}
}
