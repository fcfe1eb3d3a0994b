/*
 * Every field is a String with a plain getter and setter. The request side covers user, product,
 * time range, paging, record type, repayment status and loan id. The reply side covers balances,
 * principal and interest still to collect, totals, rate and expected profit. Amounts keep whatever
 * form they arrive in, so callers must parse them before doing arithmetic. No field has an initial
 * value, so anything not set stays null.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * P2P 请求与返回共用的用户数据：请求时设置，返回时读取；fastjson 不写出为 null 的字段。
 */
public class P2pUserBean {

	// 用户id
	private String userId;
	// 产品id
	private String productId;
	/**
	 * The format of startTime and endTime is not checked here. Callers must supply text in the
	 * form the request needs.
	 */
	private String startTime;
	private String endTime;
	/**
	 * Paging is given as text. An empty string is a value that gets written, while an unset null
	 * field is left out.
	 */
	private String pageStart;
	private String pageSize;
	// 记录类型
	private String type;
	// 回款状态
	private String status;
	// 总资产
	private String amount;
	// 标的id
	private String loanid;
	// 可用余额
	private String cash;
	// 冻结金额
	private String freeze;
	// 待收本金
	private String toBePrincipal;
	// 投资总额
	private String totalInvestment;
	// 待收收益
	private String toBeInterest;
	// 累计收益
	private String accumulateIncome;
	private String telephone;
	// 利率
	private String rate;
	// 预期收益
	private String profitAmount;
	private String bankAmount;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getPageStart() {
		return pageStart;
	}

	public void setPageStart(String pageStart) {
		this.pageStart = pageStart;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The total-assets figure is returned exactly as stored, with no rounding and no unit added.
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getLoanid() {
		return loanid;
	}

	public void setLoanid(String loanid) {
		this.loanid = loanid;
	}

	public String getCash() {
		return cash;
	}

	public void setCash(String cash) {
		this.cash = cash;
	}

	public String getFreeze() {
		return freeze;
	}

	public void setFreeze(String freeze) {
		this.freeze = freeze;
	}

	public String getToBePrincipal() {
		return toBePrincipal;
	}

	public void setToBePrincipal(String toBePrincipal) {
		this.toBePrincipal = toBePrincipal;
	}

	public String getTotalInvestment() {
		return totalInvestment;
	}

	public void setTotalInvestment(String totalInvestment) {
		this.totalInvestment = totalInvestment;
	}

	public String getToBeInterest() {
		return toBeInterest;
	}

	public void setToBeInterest(String toBeInterest) {
		this.toBeInterest = toBeInterest;
	}

	public String getAccumulateIncome() {
		return accumulateIncome;
	}

	public void setAccumulateIncome(String accumulateIncome) {
		this.accumulateIncome = accumulateIncome;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public String getProfitAmount() {
		return profitAmount;
	}

	public void setProfitAmount(String profitAmount) {
		this.profitAmount = profitAmount;
	}

	public String getBankAmount() {
		return bankAmount;
	}

	public void setBankAmount(String bankAmount) {
		this.bankAmount = bankAmount;
	}
}
