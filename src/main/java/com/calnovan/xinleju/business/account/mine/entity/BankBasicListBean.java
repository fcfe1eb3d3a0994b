/*
 * Holds a response made of a result, a message and data with a list of banks, each giving only a
 * name and an id.
 */
package com.calnovan.xinleju.business.account.mine.entity;

import java.util.ArrayList;

public class BankBasicListBean {

	public Data data;
	public String message;
	public String result;

	@SuppressWarnings("unused")
	public class Data {

		public ArrayList<BankList> banklist;

	}

	@SuppressWarnings("unused")
	public class BankList {

		public String bankname;

		public String bankid;

	}

}
