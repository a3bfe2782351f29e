package m2soft.ers.report.core;

import java.nio.charset.Charset;

/**
 * Facts about the running server.
 */
public class ServerInfo {

	public static String getSystemCharset() {
		// Depends on the platform and launch settings, e.g. "UTF-8".
		return Charset.defaultCharset().name();
	}
}
