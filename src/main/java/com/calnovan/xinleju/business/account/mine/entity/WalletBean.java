/*
 * Holds a wallet response whose data gives account totals as strings, current and maximum page
 * numbers as strings, and a list of money entries. Each entry describes one record with a name, a
 * time, amounts, ids, operation types and a customer name.
 */
package com.calnovan.xinleju.business.account.mine.entity;

import java.util.ArrayList;

public class WalletBean {
	
	public Data data;
	public String message;
	public String result;
	
	public class Data {
		
		public String currentPageNum;
		
		public String accountmoney;
		
		public String cuttentmonthaccout;
		
		public String profitaccout;
		
		public String withdrawaccout;
		
		public ArrayList<Moneylist> moneylist;
		
		public String maxPageNum;
		
		public String withdrawedamount;
	}
	
	public class Moneylist {
		
		public String profitname;
		
		public String profittime;
		
		public String propertyId;
		
		public String profitmoney;
		
		public String profitid;
		
		public String houseMoney;
		
		public String operateType;
		
		public String subOperateType;
		
		public String customerName;
		
		/**
		 * 交易类型
		 */
		public String itemName;
		
		/**
		 * 成功交易金额
		 */
		public String dealAmount;
		
		/**
		 * 成功签约时间
		 */
		public String houseDate;
				
	}	
	
}
