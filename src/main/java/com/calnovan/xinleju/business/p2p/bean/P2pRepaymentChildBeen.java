/*
 * Describes one repayment option by its name, icon address, description and key.
 */
package com.calnovan.xinleju.business.p2p.bean;

public class P2pRepaymentChildBeen {
	/**
	 * 还款方式
	 */
	public String name;
	/**
	 * 图标地址
	 */
	public String imgUrl;
	/**
	 * 还款详细说明
	 */
	public String desc;
	/**
	 * 键
	 */
	public String key;
}
