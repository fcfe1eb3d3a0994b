/*
 * Plain holder for four strings, investAmount, valueDate, expectedReturn and alreadyReturn, each
 * with a getter and setter that store and return values as given, with no parsing or checks.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * Its fields share names and types with the last four fields of investments, but nothing in this
 * code links the two classes.
 */
public class investor {
	private String investAmount ;
	private String valueDate ;
	private String expectedReturn ;
	private String alreadyReturn ;
	
	public String getInvestAmount() {
		return investAmount;
	}
	public void setInvestAmount(String investAmount) {
		this.investAmount = investAmount;
	}
	public String getValueDate() {
		return valueDate;
	}
	public void setValueDate(String valueDate) {
		this.valueDate = valueDate;
	}
	public String getExpectedReturn() {
		return expectedReturn;
	}
	public void setExpectedReturn(String expectedReturn) {
		this.expectedReturn = expectedReturn;
	}
	public String getAlreadyReturn() {
		return alreadyReturn;
	}
	public void setAlreadyReturn(String alreadyReturn) {
		this.alreadyReturn = alreadyReturn;
	}
	
	
}
