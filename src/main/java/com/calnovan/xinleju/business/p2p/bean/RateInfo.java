package com.calnovan.xinleju.business.p2p.bean;

/**
 * @ClassName RateInfo
 * @Description 当前收益
 */
public class RateInfo {

	/**
	 * Rate is kept as text; parse it before any comparison or arithmetic.
	 */
	public String rate;
}
