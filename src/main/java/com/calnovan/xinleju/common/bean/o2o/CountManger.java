/*
 * Holds four integer counters, one for each kind of item waiting for review.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class CountManger {
	public int unaudited_merchant;//待审核商户
	public int unaudited_collection;//待审核集资
	public int unaudited_borrow_request;//待审核借用
	public int unaudited_shopping;//待审核拼购
}
