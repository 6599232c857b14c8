/*
 * Unchecked exception carrying an integer error code beside the usual message and cause.
 * SessionInterceptor catches it and copies getErrorNo() and the message into a Result.
 */
package com.jalvirex.tbservice.exception;

/**
 * 自定义异常
 */
@Deprecated//不建议使用该异常,请使用BusinessException来代替
public class CustomException extends RuntimeException {

	private int errorNo;

	public CustomException(int errorNo) {
		super();
		this.errorNo = errorNo;
	}

	public CustomException(int errorNo, String message) {
		super(message);
		this.errorNo = errorNo;
	}

	public CustomException(int errorNo, String message, Throwable cause) {
		super(message, cause);
		this.errorNo = errorNo;
	}

	public CustomException(int errorNo, Throwable cause) {
		super(cause);
		this.errorNo = errorNo;
	}

	public int getErrorNo() {
		return errorNo;
	}

}
