/*
 * Response envelope whose data is one page of orders.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class OrderListResponse extends O2oResponse {
	
	public OrderList data;

}
