/*
 * Nested filter of the product-list request. Each bound is an unchecked string, so a minimum may
 * exceed its maximum or be empty.
 */
package com.calnovan.xinleju.business.p2p.bean;

/**
 * 产品列表的查询条件：利率与期限（月）的范围、产品类型
 */
public class queryConditions {

	/**
	 * The rate and month limits are independent fields with no defaults, so any unset bound stays
	 * null.
	 */
	private String minRate;
	private String maxRate;
	private String minMonth;
	private String maxMonth;
	private String type;

	public String getMinRate() {
		return minRate;
	}

	public void setMinRate(String minRate) {
		this.minRate = minRate;
	}

	public String getMaxRate() {
		return maxRate;
	}

	public void setMaxRate(String maxRate) {
		this.maxRate = maxRate;
	}

	public String getMinMonth() {
		return minMonth;
	}

	public void setMinMonth(String minMonth) {
		this.minMonth = minMonth;
	}

	public String getMaxMonth() {
		return maxMonth;
	}

	public void setMaxMonth(String maxMonth) {
		this.maxMonth = maxMonth;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
