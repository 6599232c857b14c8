// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.exception;

/**
 * Stand-in for the maker's base library: a business error carrying an error code and optional message parameters.
 * The user text is looked up by code (see ShowMsgCache); the exception message is for the log.
 */
public class BusinessException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorCode;

	private final String[] params;

	public BusinessException(int errorCode) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
		this.params = null;
	}

	public BusinessException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
		this.params = null;
	}

	public BusinessException(int errorCode, String[] params) {
		super(String.valueOf(errorCode));
		this.errorCode = errorCode;
		this.params = params;
	}

	public BusinessException(int errorCode, Throwable cause) {
		super(String.valueOf(errorCode), cause);
		this.errorCode = errorCode;
		this.params = null;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/** The message parameters, or null when none were given. */
	public String[] getParams() {
		return params;
	}
}
