/*
 * Response bean for a recommendation submission, whose data lists each failed entry with its name
 * and the reason it failed.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.ArrayList;

public class NewHouseRecommentBean {

	public String result;
	public String message;
	public Data data;

	public class Data {
		public ArrayList<FailureList> failureList;
	}

	public class FailureList {
		public String failureName;
		public String failureReason;
	}
}
