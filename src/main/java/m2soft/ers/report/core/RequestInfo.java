package m2soft.ers.report.core;

import java.util.HashMap;

/**
 * The named values of a request, with its status: 0 new, 1 opened, 2 pages being written, 3 done,
 * 4 failed.
 */
public class RequestInfo extends HashMap<String, String> {
	/**
	 * Volatile because another thread may set status and message while request threads read them.
	 */
	private volatile int status;
	private volatile String message;

	/**
	 * A key stored with a null value also gives the default.
	 */
	public String get(String key, String defaultValue) {
		String value = get(key);
		return value != null ? value : defaultValue;
	}

	public String getRdid() {
		return get("rdid");
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
