/*
 * Prints "[LEVEL] message", debug lines to standard output and error lines to standard error.
 */
package m2soft.ers.common.log.logger;

import m2soft.ers.common.log.Level;

/**
 * Prints log messages with their level.
 */
public class Log {

	public static void debug(String message, Level level) {
		System.out.println("[" + level + "] " + message);
	}

	public static void error(String message, Level level) {
		System.err.println("[" + level + "] " + message);
	}
}
