/*
 * Response envelope wrapping one order inside an OrderSingle.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class OrderDetailResponse extends O2oResponse {
	
	public OrderSingle data;

}
