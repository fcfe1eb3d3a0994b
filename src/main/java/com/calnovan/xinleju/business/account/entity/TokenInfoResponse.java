/*
 * Token request result. getToken returns the token field, and code and message carry the error
 * when the request fails.
 */
package com.calnovan.xinleju.business.account.entity;

/**
 * /v1/create_token 的返回；出错时只有 code 与 message。
 */
public class TokenInfoResponse {

	private String token;
	private String code;
	private String message;

	public String getToken() {
		return token;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
