package com.vivo.security;

/**
 * The library's checked exception; the error code tells callers what failed (501 bad input, 503
 * not inited, 520 internal failure, and so on).
 */
public class JVQException extends Exception {
	private final int errorCode;

	public JVQException(String message, int errorCode) {
		super(message);
		this.errorCode = errorCode;
	}

	/**
	 * The message is built from the code, e.g. "error code: 503".
	 */
	public JVQException(int errorCode) {
		this("error code: " + errorCode, errorCode);
	}

	public int getErrorCode() {
		return errorCode;
	}
}
