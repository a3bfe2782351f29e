package m2soft.ers.report.core;

import m2soft.ers.common.config.ConfigManager;

/**
 * Server settings read from server.properties.
 */
public class ServerConfig {

	public static String getProtocolType() {
		// Each call reads the shared config, so a setProperty takes effect at the next call.
		return ConfigManager.getConfig("server").getString("server.protocol", "sync");
	}

	public static String getReportDir() {
		return ConfigManager.getConfig("server").getString("server.report.dir", "report");
	}

	/**
	 * The export folder, relative to the report directory, ending with "/".
	 */
	public static String getExportPath() {
		// Joined to a file name with no separator, so the value must end with "/".
		return ConfigManager.getConfig("server").getString("server.export.path", "export/");
	}
}
