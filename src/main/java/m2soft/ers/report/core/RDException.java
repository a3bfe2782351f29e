package m2soft.ers.report.core;

/**
 * A failed request, with its error code; the message is what a "0|message" reply carries.
 */
public class RDException extends Exception {
	private final String code;

	public RDException(String code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public RDException(String code, String message) {
		this(code, message, null);
	}

	public RDException(String code, Throwable cause) {
		// The message is the cause's toString, e.g. "java.io.IOException: x", or "null" for a null
		// cause.
		this(code, String.valueOf(cause), cause);
	}

	public String getCode() {
		return code;
	}
}
