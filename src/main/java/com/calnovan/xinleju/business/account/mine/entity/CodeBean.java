/*
 * Holds a response whose data carries a single verification code string.
 */
package com.calnovan.xinleju.business.account.mine.entity;

public class CodeBean {

	public Data data;
	public String message;
	public String result;

	public class Data {
		public String verificationCode;
	}
}
