package m2soft.ers.common.log;

/**
 * Log levels.
 */
public enum Level {
	/**
	 * Log prints the name as given, e.g. "[ERROR]".
	 */
	DEBUG, ERROR
}
