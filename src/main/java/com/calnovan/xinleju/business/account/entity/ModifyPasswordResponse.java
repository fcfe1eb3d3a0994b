/*
 * Result of a password change or reset. It carries only a code and a message, both read-only
 * strings.
 */
package com.calnovan.xinleju.business.account.entity;

/**
 * /v1/reset_password 与 /v1/change_password 的返回。
 */
public class ModifyPasswordResponse {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
