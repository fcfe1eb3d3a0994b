/*
 * Response bean whose data holds wallet totals as boxed Doubles, the current and maximum page
 * numbers, the current month, and a list of income entries whose fields are all strings.
 */
package com.calnovan.xinleju.business.apartment.bean;

import java.util.List;

public class ApartmentWalletInfo extends BaseResponse {
	public Result data;
	
	public class Result{
		
		/**
		 * Boxed Double fields stay null when absent, so auto-unboxing them without a check throws
		 * NullPointerException.
		 */
		public Double cuttentmonthaccout;
		public Double profitaccout;
		public Double withdrawaccout;
		public Double accountmoney;
		public Double withdrawedamount;
		public int currentPageNum;
		public int maxPageNum;
		public int currentMonth;
		public List<MoneyList> moneylist;
		
		public class MoneyList{
			public String profitname;
			public String profitmoney;
			public String profittime;
			public String profitid;
		}
	}

}
