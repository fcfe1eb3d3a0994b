/*
 * Pairs the product (name, id, loan title, serial) with the investment (time, amount) and with the
 * repayment (date, status, status text, interest amount). All fields are strings with plain
 * getters and setters. There are no initial values, so any field not set stays null.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * 回款计划的一条：/user/allPayments 与 /repayment/list 的列表元素
 */
public class PaymentInfo {

	// 产品名称
	private String name;
	private String productId;
	private String investTime;
	private String typeName;
	private String statusStr;
	private String investAmount;
	private String loanTitle;
	private String serial;
	private String repayDate;
	/**
	 * status and statusStr are separate fields, and nothing here derives one from the other. Both
	 * must be set for them to agree.
	 */
	private String status;
	private String amountInterest;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getInvestTime() {
		return investTime;
	}

	public void setInvestTime(String investTime) {
		this.investTime = investTime;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getInvestAmount() {
		return investAmount;
	}

	public void setInvestAmount(String investAmount) {
		this.investAmount = investAmount;
	}

	public String getLoanTitle() {
		return loanTitle;
	}

	public void setLoanTitle(String loanTitle) {
		this.loanTitle = loanTitle;
	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public String getRepayDate() {
		return repayDate;
	}

	public void setRepayDate(String repayDate) {
		this.repayDate = repayDate;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAmountInterest() {
		return amountInterest;
	}

	public void setAmountInterest(String amountInterest) {
		this.amountInterest = amountInterest;
	}
}
