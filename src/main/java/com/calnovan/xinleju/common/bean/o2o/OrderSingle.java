/*
 * Holds a single Order, the data of an order detail response.
 */
package com.calnovan.xinleju.common.bean.o2o;

public class OrderSingle {
	
	public Order order;
}
