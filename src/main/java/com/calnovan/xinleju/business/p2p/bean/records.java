/*
 * Holds investorName, investAmount and investTime as strings; getInvestorNameFormat gives a masked
 * form of the name.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class records {
	private String investorName ;
	private String investAmount ;
	private String investTime ;
	
	public String getInvestorName() {
		return investorName;
	}
	/**
	 * Keeps the first character and replaces each remaining one with an asterisk, so "abcd"
	 * becomes "a***"; a null or empty name is returned unchanged.
	 */
	public String getInvestorNameFormat(){
		String backStr = investorName;
		if(investorName!=null&&investorName.length()>0){
			String charJ;
			charJ = investorName.substring(0,1);
			for (int i = 1; i < investorName.length(); i++) {
				charJ+="*";
			}
			backStr = charJ.toString();
		}
		return backStr;
	}
	public void setInvestorName(String investorName) {
		this.investorName = investorName;
	}
	public String getInvestAmount() {
		return investAmount;
	}
	public void setInvestAmount(String investAmount) {
		this.investAmount = investAmount;
	}
	public String getInvestTime() {
		return investTime;
	}
	public void setInvestTime(String investTime) {
		this.investTime = investTime;
	}
}
