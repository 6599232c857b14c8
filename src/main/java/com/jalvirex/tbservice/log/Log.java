/*
 * Immutable record of one call for the log writer: function number, target directory, input text
 * and content to store, all set once in the constructor with no checks.
 */
package com.jalvirex.tbservice.log;

/**
 * 一条接口调用日志：内容写入 dirPath/funcNo/入参MD5 文件，并记入 invokeLog.txt
 */
public class Log {

	private int funcNo = 0;
	private String dirPath = "";
	private String paramArr = "";
	private String content = "";

	public Log(int funcNo, String dirPath, String paramArr, String content) {
		this.funcNo = funcNo;
		this.dirPath = dirPath;
		this.paramArr = paramArr;
		this.content = content;
	}

	public int getFuncNo() {
		return funcNo;
	}
	public String getDirPath() {
		return dirPath;
	}
	public String getParamArr() {
		return paramArr;
	}
	public String getContent() {
		return content;
	}
}
