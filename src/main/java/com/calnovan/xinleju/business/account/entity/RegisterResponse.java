/*
 * Registration result holding read-only code and message strings and nothing else.
 */
package com.calnovan.xinleju.business.account.entity;

/**
 * /v1/regist 的返回。
 */
public class RegisterResponse {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
