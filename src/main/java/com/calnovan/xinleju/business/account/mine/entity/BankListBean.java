/*
 * Holds a response made of a result, a message and a list of bank entries. Each entry carries an
 * id, a name, a card, an image URL, a background color and a location, and the entry class
 * implements Serializable.
 */
package com.calnovan.xinleju.business.account.mine.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BankListBean {

	public Data data;

	public String message;

	public String result;

	public class Data {

		public ArrayList<Banklist> banklist;

	}

	public class Banklist implements Serializable {

		public String bankname;

		public String bankid;

		public String bankcard;

		public String imgUrl;

		public String backgroundColor;

		public String bankLocation;

	}

}
