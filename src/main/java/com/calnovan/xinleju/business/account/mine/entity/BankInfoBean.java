/*
 * Holds a response whose data describes one bank entry: a bank id, a card, a bank name and an
 * image URL.
 */
package com.calnovan.xinleju.business.account.mine.entity;

public class BankInfoBean {

	public Data data;

	public String message;

	public String result;

	public class Data {

		public String bankid;

		public String bankcard;

		public String bankname;

		public String imgUrl;

	}

}
