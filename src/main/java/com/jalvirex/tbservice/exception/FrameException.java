/*
 * Unchecked exception carrying one of two codes. The deprecated constructors set a legacy error
 * number; the message-first constructors set a project error type clamped into a fixed range. Each
 * constructor sets only one of the two fields, so the other keeps its default: errorNo stays 0 and
 * errorType stays -1.
 */
package com.jalvirex.tbservice.exception;

public class FrameException extends RuntimeException {

	private int errorNo;
	/**
	 * -1 marks an exception built by a deprecated constructor, because the clamping below never
	 * yields a negative value.
	 */
	private int errorType = -1;
	public int getErrorType() {
		return errorType;
	}

	/**
	 *已不建议使用，项目如在框架中请使用errorType参数的构造方法，其余方法即将停用，无需使用
	 * @deprecated
	 */
	@Deprecated
	public FrameException(int errorNo) {
		super();
		this.errorNo = errorNo;
	}
	/**
	 *已不建议使用，项目如在框架中请使用errorType参数的构造方法，其余方法即将停用，无需使用
	 * @deprecated
	 */
	@Deprecated
	public FrameException(int errorNo, String message) {
		super(message);
		this.errorNo = errorNo;
	}
	/**
	 *已不建议使用，项目如在框架中请使用errorType参数的构造方法，其余方法即将停用，无需使用
	 * @deprecated
	 */
	@Deprecated
	public FrameException(int errorNo, String message, Throwable cause) {
		super(message, cause);
		this.errorNo = errorNo;
	}
	/**
	 *已不建议使用，项目如在框架中请使用errorType参数的构造方法，其余方法即将停用，无需使用
	 * @deprecated
	 */
	@Deprecated
	public FrameException(int errorNo, Throwable cause) {
		super(cause);
		this.errorNo = errorNo;
	}

	public int getErrorNo() {
		return errorNo;
	}

	/**
	 * 项目中使用,errorType为自定义异常编号范围在0-99之间,异常消息去国际化资源文件中取值,国际化资源文件参考bus.property配置,如:bus.exception.错误类型编号=错误消息
	 * @param message  异常消息
	 * @param errorType	错误类型编号
	 */
	public FrameException(String message, int errorType) {
		super(message);
		this.errorType = getErrorType(errorType);
	}
	/**
	 * 项目中使用,errorType为自定义异常编号范围在0-99之间,异常消息去国际化资源文件中取值,国际化资源文件参考bus.property配置,如:bus.exception.错误类型编号=错误消息
	 * @param message  异常消息
	 * @param cause	底层错误异常
	 * @param errorType  错误类型编号
	 */
	public FrameException(String message, Throwable cause, int errorType) {
		super(message, cause);
		this.errorType = getErrorType(errorType);
	}

	/**
	 * 当errorType大于100或者小于0的时候,直接返回默认的异常编号
	 * @param errorType 项目中异常编号
	 * @return
	 */
	private int getErrorType(int errorType){
		// Values above 100 become 99 and negative values become 0. So 150 gives 99 and -5 gives 0,
		// while 100 itself passes through unchanged.
		if(errorType > 100){
			return 99;
		}
		if(errorType < 0){
			return 0;
		}
		return errorType;
	}


}
