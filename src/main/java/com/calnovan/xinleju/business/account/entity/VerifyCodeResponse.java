/*
 * Verification-code request result holding only read-only code and message strings.
 */
package com.calnovan.xinleju.business.account.entity;

/**
 * /v1/send_verify_code 的返回。
 */
public class VerifyCodeResponse {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
