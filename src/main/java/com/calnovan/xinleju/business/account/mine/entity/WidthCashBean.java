/*
 * Holds a paged withdrawal history response. Its data lists withdrawal records, each with a status
 * description, an amount and a date, along with the current and maximum page numbers as strings.
 */
package com.calnovan.xinleju.business.account.mine.entity;

import java.util.ArrayList;

public class WidthCashBean {
	public Data data;
	public String message;
	public String result;
	
	public class Data {
		public ArrayList<WithdrawRecordList> withdrawRecordList;
		
		public String currentPageNum;
		
		public String maxPageNum;
	}
	
	public class WithdrawRecordList {
		
		public String statusDes;
		
		public String withdrawAmount;
		
		public String withdrawDate;		

	}
}
