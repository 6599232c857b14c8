// Stand-in for the maker's library, which no registry serves (see README.md).
package com.jalvirex.base.exception;

/**
 * Stand-in for the maker's base library: an error with an error type and a message meant for the user.
 */
public class CommonException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final int errorType;

	public CommonException(int errorType, String message) {
		super(message);
		this.errorType = errorType;
	}

	public int getErrorType() {
		return errorType;
	}
}
