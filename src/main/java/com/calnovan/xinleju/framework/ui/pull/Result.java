/*
 * Holds the status code of a finished pull operation; adapters compare it with STATUS_CODE_SUCCESS
 * to pick success or failure text.
 */
package com.calnovan.xinleju.framework.ui.pull;

public class Result {

	/**
	 * 操作结果成功
	 */
	public static final int STATUS_CODE_SUCCESS = 0;

	/**
	 * 操作结果失败
	 */
	public static final int STATUS_CODE_FAIL = 1;

	/**
	 * 操作结果状态码
	 */
	private int statusCode;

	public Result(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * 取得操作结果状态码
	 * 
	 * @return 状态码
	 */
	public int getStatusCode() {
		return statusCode;
	}

}
